// Stand-in for the maker's messaging library, which no registry serves: a request over the broker,
// answered on a reply queue of its own.
package fr.aquasys.rabbitmq.api

import java.util.UUID

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{DefaultConsumer, Envelope}
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Future, Promise}
import scala.util.Try

trait Producer {
  /** Sends the message to the queue of the routing key; the future holds the reply, read as T. */
  def sendRPC[T: Reads](routingKey: String, message: String): Future[T] = {
    val channel = Broker.connection.createChannel()
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID().toString
    val reply = Promise[T]()
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit =
        if (properties.getCorrelationId == correlationId) reply.tryComplete(Try(Json.parse(body).as[T]))
    })
    val properties = new BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue).build()
    channel.basicPublish("", routingKey, properties, message.getBytes("UTF-8"))
    reply.future.andThen { case _ => channel.close() }
  }
}
