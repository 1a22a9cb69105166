/*
 * Reads all watersheds with one blocking RPC call.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Watershed
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * The injector shares one instance, and the class keeps no fields of its own.
 */
@Singleton
class WatershedDao @Inject()() extends Producer{

  def getAll():Seq[Watershed] = Await.result(sendRPC[Seq[Watershed]](ReferencialRouting.WATERSHED_ALL_READ,"{}"), 2.minutes)
}
