/*
 * Reads a qualitometer id and a network id from JSON. Both are required Ints, so a missing or
 * fractional value fails.
 */
package domain.input

import play.api.libs.json.{Json, Reads}

case class QualitometerNetworkLinkInput(qualitometer: Int, network: Int)

object QualitometerNetworkLinkInput {
  implicit val reads: Reads[QualitometerNetworkLinkInput] = Json.reads[QualitometerNetworkLinkInput]
}
