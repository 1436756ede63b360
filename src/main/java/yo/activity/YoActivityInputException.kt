package yo.activity

/**
 * The intent that started an activity asks for something that can not be opened.
 */
class YoActivityInputException(message: String) : Exception(message)
