// Stand-in for uniffi.matrix_sdk_ui of the native Matrix SDK: which events a timeline tracks read
// receipts on.
package uniffi.matrix_sdk_ui

enum class TimelineReadReceiptTracking { DISABLED }
