// Stand-in for the maker's logging library, which no registry serves: lines on the standard streams.
package fr.aquasys.rabbitmq.util

class LogUtil {
  def info(message: String): Unit = println(s"[info] $message")

  def error(message: String): Unit = System.err.println(s"[error] $message")
}
