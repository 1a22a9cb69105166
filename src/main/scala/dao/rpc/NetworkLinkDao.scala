/*
 * Reads all qualitometer network links through a blocking RPC call made with the inherited
 * Producer.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.input.QualitometerNetworkLinkInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.StationRouting

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class NetworkLinkDao  @Inject()() extends Producer {

  /**
   * Blocks for up to two minutes, then throws TimeoutException; a failed reply is rethrown.
   */
  def getAll():Seq[QualitometerNetworkLinkInput] = Await.result(sendRPC[Seq[QualitometerNetworkLinkInput]](StationRouting.STATION_QUALITOMETER_NETWORK_LINK_ALL_READ,"{}"), 2.minutes)
}
