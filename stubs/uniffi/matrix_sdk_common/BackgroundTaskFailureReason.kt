// Stand-in for uniffi.matrix_sdk_common of the native Matrix SDK: why a background task of the
// client stopped (told to ClientDelegate.onBackgroundTaskErrorReport).
package uniffi.matrix_sdk_common

sealed class BackgroundTaskFailureReason
