package dialogs

/** The screens' dialog: material-dialogs' MaterialDialog. */
typealias AppDialog = com.afollestad.materialdialogs.MaterialDialog
