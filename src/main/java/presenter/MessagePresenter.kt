package presenter

/** Presents the message shown in a message holder. */
interface MessagePresenter
