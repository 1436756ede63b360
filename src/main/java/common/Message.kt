package common

/**
 * A message for the user, such as an error; [isLong] shows it for longer.
 */
class Message(val text: String, val isLong: Boolean)
