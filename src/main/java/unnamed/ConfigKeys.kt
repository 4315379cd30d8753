/*
 * Shared string constants for a captcha image path and the home page key.
 */
package unnamed

object ConfigKeys {
    val CaptchaImage = "captcha4j/getCaptImg"

    val HOME_PAGE = "home"
}
