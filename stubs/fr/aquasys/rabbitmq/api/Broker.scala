// Stand-in for the maker's messaging library, which no registry serves: the one connection to the
// RabbitMQ broker (AMQP_URI, default amqp://localhost), and the consumer that serves a routing key.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{Connection, ConnectionFactory, DefaultConsumer, Envelope}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}

import scala.util.{Failure, Success, Try}

object Broker {
  lazy val connection: Connection = {
    val factory = new ConnectionFactory()
    factory.setUri(sys.env.getOrElse("AMQP_URI", "amqp://localhost"))
    factory.newConnection()
  }

  /**
   * Serves the queue named after the routing key: each message is parsed and handed to the handler,
   * whose string goes to the message's reply queue with its correlation id. A handler that throws
   * is logged and gets no reply.
   */
  def listen(routingKey: String, logUtil: LogUtil)(handler: JsValue => String): Unit = {
    val channel = connection.createChannel()
    channel.queueDeclare(routingKey, false, false, false, null)
    channel.basicConsume(routingKey, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit =
        Try(handler(Json.parse(body))) match {
          case Success(reply) =>
            val replyProperties = new BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
            channel.basicPublish("", properties.getReplyTo, replyProperties, reply.getBytes("UTF-8"))
          case Failure(e) => logUtil.error(s"$routingKey: $e")
        }
    })
  }
}
