package pay

/**
 * A payment SDK's return to the app, posted on EventBus; type "alipay" makes the paying screen
 * open its stored result page.
 */
class PayEvent(val type: String?)
