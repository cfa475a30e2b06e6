/*
 * Handles InvitePermissionListener callbacks entirely through inherited
 * FfiConverterCallbackInterface behavior.
 */
package org.matrix.rustcomponents.sdk

public object FfiConverterTypeInvitePermissionListener: FfiConverterCallbackInterface<InvitePermissionListener>()
