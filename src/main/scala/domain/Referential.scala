/*
 * Each code-and-name pair gets a macro-generated Reads. Parameter, Unit and Watershed carry String
 * codes; Qualification, Status and Support carry Double codes.
 */
package domain

import play.api.libs.json.{Json, Reads}

// The lists that the referential service answers, read from its replies.

case class Parameter(code: String, name: String)
object Parameter { implicit val reads: Reads[Parameter] = Json.reads[Parameter] }

/**
 * Inside package domain, the name Unit refers to this class rather than scala.Unit.
 */
case class Unit(code: String, name: String)
object Unit { implicit val reads: Reads[Unit] = Json.reads[Unit] }

case class Watershed(code: String, name: String)
object Watershed { implicit val reads: Reads[Watershed] = Json.reads[Watershed] }

case class Qualification(code: Double, name: String)
object Qualification { implicit val reads: Reads[Qualification] = Json.reads[Qualification] }

case class Status(code: Double, name: String)
object Status { implicit val reads: Reads[Status] = Json.reads[Status] }

case class Support(code: Double, name: String)
object Support { implicit val reads: Reads[Support] = Json.reads[Support] }
