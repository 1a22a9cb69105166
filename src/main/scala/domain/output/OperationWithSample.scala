/*
 * Joins an operation with its optional sample and serves as both a reply and an update body.
 * toOperationOutput copies every OperationSieau field and adds the sample. Writing reuses
 * OperationFields.writes and appends a sample key. Reading parses the operation fields with
 * OperationSieau.format and takes the sample from the same object. operationSampleReads pairs the
 * result with a user string, matching the two arguments of OperationDao.updateOperation.
 */
package domain.output

import model.{OperationFields, OperationSieau, Sample}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class OperationWithSample(id: Option[Double], qualitometer: Option[Double], dateStart: Option[DateTime],
                               hourStart: Option[DateTime], dateEnd: Option[DateTime], hourEnd: Option[DateTime],
                               length: Option[Double], averageWidth: Option[Double], interpretation: Option[String],
                               qualification: Option[Double], status: Option[Double], comment: Option[String],
                               principalConservationMode: Option[Double], secondConservationMode: Option[Double],
                               wetArea: Option[Double], particularSituation: Option[String], point: Option[Double],
                               determiner: Option[Double], producer: Option[Double], sampler: Option[Double],
                               support: Option[Double], biologicalProtocol: Option[Double], speed: Option[Double],
                               shady: Option[Double], continue: Option[Boolean], resultComment: Option[String],
                               microSampling: Option[Boolean], seasonality: Option[String],
                               localization: Option[String], producerContact: Option[Double],
                               samplerContact: Option[Double], determinerContact: Option[Double],
                               analysisMethod: Option[String], accreditation: Option[Double],
                               bankingAuthorization: Option[Boolean], campaignCode: Option[Double],
                               sample: Option[Sample]) extends OperationFields

object OperationWithSample {
  /**
   * Positional copy of 36 fields, so the arguments must follow the constructor order exactly. Many
   * neighbouring fields share a type, so a swapped pair still compiles. sample defaults to None.
   */
  def toOperationOutput(operation: OperationSieau, sample: Option[Sample] = None): OperationWithSample =
    OperationWithSample(operation.id, operation.qualitometer, operation.dateStart, operation.hourStart,
      operation.dateEnd, operation.hourEnd, operation.length, operation.averageWidth, operation.interpretation,
      operation.qualification, operation.status, operation.comment, operation.principalConservationMode,
      operation.secondConservationMode, operation.wetArea, operation.particularSituation, operation.point,
      operation.determiner, operation.producer, operation.sampler, operation.support, operation.biologicalProtocol,
      operation.speed, operation.shady, operation.continue, operation.resultComment, operation.microSampling,
      operation.seasonality, operation.localization, operation.producerContact, operation.samplerContact,
      operation.determinerContact, operation.analysisMethod, operation.accreditation,
      operation.bankingAuthorization, operation.campaignCode, sample)

  /**
   * Not implicit, so callers pass it explicitly. The sample key is always added, as null when
   * there is no sample.
   */
  val writes: OWrites[OperationWithSample] =
    OWrites(o => OperationFields.writes.writes(o) + ("sample" -> Json.toJson(o.sample)))

  /**
   * Fails only when OperationSieau.format fails, and that format reads every field with asOpt. A
   * missing or malformed sample becomes None instead of an error.
   */
  val reads: Reads[OperationWithSample] = Reads(js =>
    OperationSieau.format.reads(js).map(toOperationOutput(_, (js \ "sample").asOpt[Sample])))

  /**
   * Needs both an operation object and a user string; a missing user fails the whole read.
   */
  val operationSampleReads: Reads[(OperationWithSample, String)] =
    ((JsPath \ "operation").read(reads) and (JsPath \ "user").read[String]).tupled
}
