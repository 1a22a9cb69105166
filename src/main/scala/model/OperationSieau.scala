/*
 * Full operation record of 36 optional fields. It is read from database rows by column name and
 * from JSON by key, and written to JSON through the shared OperationFields trait. OperationSieau
 * and OperationWithSample both extend that trait, so one Writes serves both and their JSON keys
 * stay identical. Reading is lenient: every field is an Option read with asOpt, so absent or
 * mistyped values become None instead of errors.
 */
package model

import anorm.{RowParser, Success}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * The fields that an operation of the database shares with OperationWithSample. Scala 2.11 gives
 * no unapply to a case class of more than 22 fields, so their JSON is written here by hand, once.
 */
trait OperationFields {
  /**
   * The case class parameters of OperationSieau and OperationWithSample implement these getters by
   * name. A new field reaches JSON only if it is declared here and also added to
   * OperationFields.writes.
   */
  def id: Option[Double]; def qualitometer: Option[Double]; def dateStart: Option[DateTime]
  def hourStart: Option[DateTime]; def dateEnd: Option[DateTime]; def hourEnd: Option[DateTime]
  def length: Option[Double]; def averageWidth: Option[Double]; def interpretation: Option[String]
  def qualification: Option[Double]; def status: Option[Double]; def comment: Option[String]
  def principalConservationMode: Option[Double]; def secondConservationMode: Option[Double]
  def wetArea: Option[Double]; def particularSituation: Option[String]; def point: Option[Double]
  def determiner: Option[Double]; def producer: Option[Double]; def sampler: Option[Double]
  def support: Option[Double]; def biologicalProtocol: Option[Double]; def speed: Option[Double]
  def shady: Option[Double]; def continue: Option[Boolean]; def resultComment: Option[String]
  def microSampling: Option[Boolean]; def seasonality: Option[String]; def localization: Option[String]
  def producerContact: Option[Double]; def samplerContact: Option[Double]; def determinerContact: Option[Double]
  def analysisMethod: Option[String]; def accreditation: Option[Double]; def bankingAuthorization: Option[Boolean]
  def campaignCode: Option[Double]
}

object OperationFields {
  /**
   * Every key is written for every object, with None going out as null. Each key must match the
   * one OperationSieau.format reads, or a write followed by a read loses the field.
   */
  val writes: OWrites[OperationFields] = OWrites(o => Json.obj(
    "id" -> o.id, "qualitometer" -> o.qualitometer, "dateStart" -> o.dateStart, "hourStart" -> o.hourStart,
    "dateEnd" -> o.dateEnd, "hourEnd" -> o.hourEnd, "length" -> o.length, "averageWidth" -> o.averageWidth,
    "interpretation" -> o.interpretation, "qualification" -> o.qualification, "status" -> o.status,
    "comment" -> o.comment, "principalConservationMode" -> o.principalConservationMode,
    "secondConservationMode" -> o.secondConservationMode, "wetArea" -> o.wetArea,
    "particularSituation" -> o.particularSituation, "point" -> o.point, "determiner" -> o.determiner,
    "producer" -> o.producer, "sampler" -> o.sampler, "support" -> o.support,
    "biologicalProtocol" -> o.biologicalProtocol, "speed" -> o.speed, "shady" -> o.shady,
    "continue" -> o.continue, "resultComment" -> o.resultComment, "microSampling" -> o.microSampling,
    "seasonality" -> o.seasonality, "localization" -> o.localization, "producerContact" -> o.producerContact,
    "samplerContact" -> o.samplerContact, "determinerContact" -> o.determinerContact,
    "analysisMethod" -> o.analysisMethod, "accreditation" -> o.accreditation,
    "bankingAuthorization" -> o.bankingAuthorization, "campaignCode" -> o.campaignCode))
}

/**
 * Every field is optional, even id and qualitometer, so a record read from JSON may lack the keys
 * that identify its row.
 */
case class OperationSieau(id: Option[Double], qualitometer: Option[Double], dateStart: Option[DateTime],
                          hourStart: Option[DateTime], dateEnd: Option[DateTime], hourEnd: Option[DateTime],
                          length: Option[Double], averageWidth: Option[Double], interpretation: Option[String],
                          qualification: Option[Double], status: Option[Double], comment: Option[String],
                          principalConservationMode: Option[Double], secondConservationMode: Option[Double],
                          wetArea: Option[Double], particularSituation: Option[String], point: Option[Double],
                          determiner: Option[Double], producer: Option[Double], sampler: Option[Double],
                          support: Option[Double], biologicalProtocol: Option[Double], speed: Option[Double],
                          shady: Option[Double], continue: Option[Boolean], resultComment: Option[String],
                          microSampling: Option[Boolean], seasonality: Option[String], localization: Option[String],
                          producerContact: Option[Double], samplerContact: Option[Double],
                          determinerContact: Option[Double], analysisMethod: Option[String],
                          accreditation: Option[Double], bankingAuthorization: Option[Boolean],
                          campaignCode: Option[Double]) extends OperationFields

object OperationSieau {
  /**
   * Arguments follow the constructor order, and each column name must match the table exactly,
   * because a column missing from the result set fails only when a row is parsed. Every column is
   * read as Option, so NULL becomes None. speed reads vitesse, shady reads ombrag and length reads
   * longeur.
   */
  val parser: RowParser[OperationSieau] = RowParser(row => Success(OperationSieau(
    row[Option[Double]]("codeoperation"), row[Option[Double]]("codequalitometre"),
    row[Option[DateTime]]("datedebut"), row[Option[DateTime]]("heuredebut"), row[Option[DateTime]]("datefin"),
    row[Option[DateTime]]("heurefin"), row[Option[Double]]("longeur"), row[Option[Double]]("largeurmoyenne"),
    row[Option[String]]("interpretation"), row[Option[Double]]("qualification"), row[Option[Double]]("statut"),
    row[Option[String]]("commentaires"), row[Option[Double]]("modeconservationprincipal"),
    row[Option[Double]]("modeconservationsecondaire"), row[Option[Double]]("superficiemouillee"),
    row[Option[String]]("situationparticuliere"), row[Option[Double]]("codepoint"),
    row[Option[Double]]("codedeterminateur"), row[Option[Double]]("codeproducteur"),
    row[Option[Double]]("codepreleveur"), row[Option[Double]]("supportbiologique"),
    row[Option[Double]]("protocolebiologique"), row[Option[Double]]("vitesse"), row[Option[Double]]("ombrag"),
    row[Option[Boolean]]("continu"), row[Option[String]]("commentaireresultat"),
    row[Option[Boolean]]("microprelevement"), row[Option[String]]("saisonnalite"),
    row[Option[String]]("localisation"), row[Option[Double]]("contactproducteur"),
    row[Option[Double]]("contactpreleveur"), row[Option[Double]]("contactdeterminateur"),
    row[Option[String]]("methodeanalyse"), row[Option[Double]]("accreditation"),
    row[Option[Boolean]]("bancarisationautorise"), row[Option[Double]]("codecampagne"))))

  /**
   * The Reads always succeeds: each key goes through asOpt, so a missing key, a null or a wrongly
   * typed value becomes None. For example, {"id": 5, "dateStart": "x"} gives id Some(5.0) and
   * dateStart None. Writing is delegated to OperationFields.writes, so both directions share the
   * same keys. Because the format is implicit, Json.toJson and Json.fromJson pick it up for
   * OperationSieau.
   */
  implicit val format: Format[OperationSieau] = Format(Reads(js => JsSuccess(OperationSieau(
    (js \ "id").asOpt[Double], (js \ "qualitometer").asOpt[Double], (js \ "dateStart").asOpt[DateTime],
    (js \ "hourStart").asOpt[DateTime], (js \ "dateEnd").asOpt[DateTime], (js \ "hourEnd").asOpt[DateTime],
    (js \ "length").asOpt[Double], (js \ "averageWidth").asOpt[Double], (js \ "interpretation").asOpt[String],
    (js \ "qualification").asOpt[Double], (js \ "status").asOpt[Double], (js \ "comment").asOpt[String],
    (js \ "principalConservationMode").asOpt[Double], (js \ "secondConservationMode").asOpt[Double],
    (js \ "wetArea").asOpt[Double], (js \ "particularSituation").asOpt[String], (js \ "point").asOpt[Double],
    (js \ "determiner").asOpt[Double], (js \ "producer").asOpt[Double], (js \ "sampler").asOpt[Double],
    (js \ "support").asOpt[Double], (js \ "biologicalProtocol").asOpt[Double], (js \ "speed").asOpt[Double],
    (js \ "shady").asOpt[Double], (js \ "continue").asOpt[Boolean], (js \ "resultComment").asOpt[String],
    (js \ "microSampling").asOpt[Boolean], (js \ "seasonality").asOpt[String],
    (js \ "localization").asOpt[String], (js \ "producerContact").asOpt[Double],
    (js \ "samplerContact").asOpt[Double], (js \ "determinerContact").asOpt[Double],
    (js \ "analysisMethod").asOpt[String], (js \ "accreditation").asOpt[Double],
    (js \ "bankingAuthorization").asOpt[Boolean], (js \ "campaignCode").asOpt[Double]))), OperationFields.writes)
}
