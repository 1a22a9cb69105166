/*
 * Reads all supports with one blocking RPC call.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Support
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class SupportDao @Inject() () extends Producer {
  /**
   * Holds the calling thread for the whole round trip, for up to two minutes.
   */
  def getAll():Seq[Support] = Await.result(sendRPC[Seq[Support]](ReferencialRouting.SUPPORT_ALL_READ,"{}"), 2.minutes)
}
