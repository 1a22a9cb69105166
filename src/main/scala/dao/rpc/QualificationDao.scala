/*
 * Reads all qualifications with one blocking RPC call on a referential routing key.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Qualification
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class QualificationDao @Inject()() extends Producer {

  /**
   * Sends an empty JSON object as the request body and waits at most two minutes.
   */
  def getAll():Seq[Qualification] = Await.result(sendRPC[Seq[Qualification]](ReferencialRouting.QUALIFICATION_ALL_READ,"{}"), 2.minutes)
}
