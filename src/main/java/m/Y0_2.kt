package m

/** The search field that CloseableUtils.setupSearch puts over a list. */
typealias Y0_2 = android.widget.EditText
