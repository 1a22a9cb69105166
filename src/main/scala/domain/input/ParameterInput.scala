/*
 * JSON body of a user name and a list of parameter codes; the macro Reads requires both fields.
 */
package domain.input

import play.api.libs.json.{Json, Reads}

case class ParameterInput(user: String, parameters: Seq[String])

object ParameterInput {
  implicit val reads: Reads[ParameterInput] = Json.reads[ParameterInput]
}
