/*
 * Reads all statuses with one blocking RPC call.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Status
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._
@Singleton
class StatusDao @Inject()() extends  Producer{

  /**
   * Await.result rethrows a failed reply rather than returning an empty Seq.
   */
  def getAll():Seq[Status] = Await.result(sendRPC[Seq[Status]](ReferencialRouting.STATUS_ALL_READ,"{}"), 2.minutes)
}
