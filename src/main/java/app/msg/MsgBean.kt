/*
 * Holds a message title and description, with a toString that prints both.
 */
package app.msg

class MsgBean(val title: String, val description: String) {
    // 重写 toString 方法
    override fun toString(): String {
        return "MsgBean(title='$title', description='$description')"
    }
}
