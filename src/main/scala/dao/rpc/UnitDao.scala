/*
 * Fetches every unit from the referential service by a RabbitMQ RPC, blocking the calling thread
 * until the reply arrives.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Unit
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * getAll sends an empty JSON object as the request and waits at most two minutes, after which
 * Await.result throws a TimeoutException.
 */
@Singleton
class UnitDao @Inject()() extends Producer{

  /**
   * Unit here is the imported domain.Unit, not scala.Unit.
   */
  def getAll():Seq[Unit] = Await.result(sendRPC[Seq[Unit]](ReferencialRouting.UNIT_ALL_READ,"{}"), 2.minutes)
}
