/*
 * Answers JSON operation messages. Each public method validates the incoming JsValue with a Reads
 * and returns a JSON string rather than throwing. Validation failures give {"error":400}, a
 * missing operation gives 404 and a failed insert gives 500. Valid input goes to OperationDao, and
 * the read paths also ask SampleDao for the operation's sample so it can be merged through
 * OperationWithSample. Callers must read the returned body to tell success from error.
 */
package controllers

import javax.inject.Inject

import dao.itf.{OperationDao, SampleDao}
import domain.input.{OperationInput, OperationValidationInput}
import domain.output.OperationWithSample
import fr.aquasys.rabbitmq.util.LogUtil
import model.{Operation, OperationSieau, Sample}
import play.api.libs.json._

class OperationController @Inject()(operationDao : OperationDao,
                                    sampleDao : SampleDao,
                                    logUtil: LogUtil) {
  def getOperation(message : JsValue) : String = {
    // The pair from operationReads carries the operation id in _1 and the station in _2, which is
    // why the DAO calls below swap them to (station, operation).
    message.validate[(Int, Int)](Operation.operationReads).fold(
      error => {
        logUtil.error("Error validate Json to get operation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      operationValues => {
        operationDao.getOperation(operationValues._2, operationValues._1) match {
          case Some(operationResult) => {
            logUtil.info("Operation " + operationValues._1 + " found for station " + operationValues._2)
            val sample: Option[Sample] = sampleDao.findByOperation(operationValues._2, operationValues._1)
            var resultWithSample: OperationWithSample = null
            // A null sample skips both branches, so resultWithSample stays null. The reply then
            // falls back to the bare operation serialised with OperationSieau.format, without any
            // sample data.
            if(sample != null) {
              sample match {
                case Some(s) => resultWithSample = OperationWithSample.toOperationOutput(operationResult, Some(s))
                case None => resultWithSample = OperationWithSample.toOperationOutput(operationResult)
              }
            }
            if(resultWithSample == null) {
              Json.toJson(operationResult)(OperationSieau.format).toString()
            } else {
              Json.toJson(resultWithSample)(OperationWithSample.writes).toString()
            }
          }
          case None => {
            logUtil.error("Operation " + operationValues._1 + " not found " + operationValues._2)
            Json.obj("error" -> 404).toString()
          }
        }
      }
    )
  }

  def getOperations(message : JsValue) : String = {
    // qualitometerReads yields the station id as a Double, which is passed unchanged to find.
    message.validate[Double](Operation.qualitometerReads).fold(
      error => {
        logUtil.info("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      qualitometerId => {
        logUtil.info("Get operations for qualitometer " + qualitometerId)
        var result: Seq[OperationWithSample] = Seq.empty
        // Every operation makes its own sample lookup, so a station with n operations costs n + 1
        // DAO queries.
        for(operation <- operationDao.find(qualitometerId)) {
          // This relies on every operation returned by find having both qualitometer and id set,
          // because .get throws on None.
          val sample: Option[Sample] = sampleDao.findByOperation(operation.qualitometer.get, operation.id.get)
          if (sample == null) {
            result = result :+ OperationWithSample.toOperationOutput(operation)
          } else {
            sample match {
              // The Option itself is passed here; it is known to be Some(s) at this point.
              case Some(s) => result = result :+ OperationWithSample.toOperationOutput(operation, sample)
              case None => result = result :+ OperationWithSample.toOperationOutput(operation)
            }
          }
        }
        // The Seq becomes a JSON array, so a station with no operations returns "[]" rather than
        // an error.
        Json.toJson(result)(Writes.traversableWrites(OperationWithSample.writes)).toString()
      }
    )
  }

  def create(message: JsValue) : String = {
    message.validate[OperationInput].fold(
      error => {
        logUtil.info("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      operationInput => {
        // The operation is built with id 0, and the id it receives comes back from insert as
        // Some(id). None from insert is reported as error 500.
        operationDao.insert(Operation(0, operationInput.dateStart, operationInput.hourStart,
          qualitometer = operationInput.qualitometer, point = operationInput.point)) match {
          case Some(id) => {
            logUtil.info("Create operation " + id + " for qualitometer " + operationInput.qualitometer)
            Json.obj(
              "id" -> id
            ).toString()
          }
          case None => {
            logUtil.error("Error to create operation for qualitometer " + operationInput.qualitometer)
            Json.obj("error" -> 500).toString()
          }
        }
      }
    )
  }

  def operationsValidation(message : JsValue): String = {
    // The whole list is validated at once, so one bad element rejects the batch with 400.
    // Otherwise the DAO result is returned under "update".
    message.validate[Seq[OperationValidationInput]](OperationValidationInput.reads).fold(
      error => {
        logUtil.info("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      operationValidationInputs =>
        Json.obj("update" -> operationDao.applyOperationsValidation(operationValidationInputs)).toString()
    )
  }

  def updateOperation(message: JsValue) : String = {
    message.validate[(OperationWithSample, String)](OperationWithSample.operationSampleReads).fold(
      error => {
        logUtil.info("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      operationValues => {
        // Both qualitometer and id must be present for the update to run. The String read
        // alongside the operation is passed to the DAO as its second argument.
        if (operationValues._1.qualitometer.isDefined && operationValues._1.id.isDefined)
          Json.obj("update" -> operationDao.updateOperation(operationValues._1, operationValues._2)).toString()
        else
          Json.obj("error" -> 400, "message" -> "missing ids").toString()
      }
    )
  }
}
