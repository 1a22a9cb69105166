/*
 * Reads either all parameters or only the calculated ones over RPC, and each call blocks until its
 * reply arrives.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.Parameter
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting

import scala.concurrent.Await
import scala.concurrent.duration._

@Singleton
class ParameterDao @Inject()() extends Producer{

  def getAll(): Seq[Parameter] = Await.result(sendRPC[Seq[Parameter]](ReferencialRouting.PARAMETER_ALL_READ, "{}"), 2.minutes)

  /**
   * Uses the same empty request and two-minute wait as getAll, but on a separate routing key.
   */
  def getCalculateParameters():Seq[Parameter] = Await.result(sendRPC[Seq[Parameter]](ReferencialRouting.PARAMETER_CALCULATE_ALL_READ, "{}"), 2.minutes)
}
