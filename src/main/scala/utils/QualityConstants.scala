/*
 * Holds plain string constants, each equal to its own name, gathered in one object for shared use.
 */
package utils

object QualityConstants {
  val UPDATE = "UPDATE"
  val INSERT = "INSERT"
  val DELETE = "DELETE"
  val SELECTION = "SELECTION"
  val SELECTION_PARAMETER = "SELECTION_PARAMETER"
  val THRESHOLD = "THRESHOLD"
  val PARAMETER_THRESHOLD = "PARAMETER_THRESHOLD"
}
