/*
 * Answers three JSON requests about analyses. Each one validates the incoming JsValue, reads
 * through the injected DAOs and returns the reply serialised as a JSON string. When validation
 * fails, the error is logged and the reply is an error object of 400. When a looked-up record is
 * absent, the reply is 404. The controller holds no state of its own, so the methods can be called
 * in any order.
 */
package controllers

import javax.inject.Inject

import dao.itf.{AnalysisDao, SampleDao, ThresholdDao}
import domain.input.{AnalysisInput, AnalysisThresholdInput, ParameterInput}
import domain.output.{ControlManagement, IndicatorResultOutput}
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class AnalysisController @Inject()(implicit analysisDao: AnalysisDao, sampleDao: SampleDao,
                                   thresholdDao: ThresholdDao, qualitometerDao: QualitometerDao, logUtil: LogUtil) {

  def getErrors(message: JsValue): String = {

    message.validate[AnalysisInput].fold(
      errors => {
        logUtil.error("Error validate Json to get sample :\n" +
          JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      analysisInput => {
        // The qualitometer is fetched first because its code, not its id, keys the analysis
        // lookup. If it is missing, the reply is 404 before any sample is searched.
        qualitometerDao.get(analysisInput.qualitometerId).fold(Json.obj("error" -> 404).toString()) { qualitometer =>
        // This yields Some only when both the sample and the analysis exist. The pair puts the
        // sample in result._1 and the analysis in result._2.
        sampleDao.find(analysisInput.qualitometerId, analysisInput.sampleId).flatMap(sample =>
          analysisDao.get(qualitometer.code, analysisInput.analysisId, analysisInput.sampleId).map(analysis => (sample, analysis))) match {
            case Some(result) =>
              // Each check returns an Option, so checks that find nothing add None, which the
              // flatten below discards.
              val errors = scala.collection.mutable.ListBuffer.empty[Option[ControlManagement]]
              analysisInput.thresholdId match {
                case Some(threshold) =>
                  // Threshold checks run only when a thresholdId is supplied, and each threshold
                  // adds two entries. For example, 3 thresholds give 6 entries ahead of the 15
                  // fixed checks, 21 in all.
                  val thresholds = thresholdDao.findParameterThresholds(threshold)
                  thresholds.foreach(t => {
                    errors += ControlManagement.ERR_AQ_1(AnalysisThresholdInput.toAnalysisThresholdInput(t), result._2)
                    errors += ControlManagement.ERR_AQ_2(AnalysisThresholdInput.toAnalysisThresholdInput(t), result._2)
                  })
                case None =>
              }

              errors += ControlManagement.ERR_AQ_3(result._2)
              errors += ControlManagement.ERR_AQ_4(result._2)
              errors += ControlManagement.ERR_AQ_5(result._2)
              errors += ControlManagement.ERR_AQ_6(result._2)
              errors += ControlManagement.ERR_AQ_7(result._2)
              errors += ControlManagement.ERR_AQ_8(result._2)
              errors += ControlManagement.ERR_AQ_9(result._2)
              errors += ControlManagement.ERR_AQ_10(result._2)
              errors += ControlManagement.ERR_AQ_11(result._2)
              errors += ControlManagement.ERR_AQ_12(result._2)
              // ERR_AQ_13 compares the analysis with its sample, while ERR_AQ_17 looks at the
              // sample alone.
              errors += ControlManagement.ERR_AQ_13(result._2, result._1)
              errors += ControlManagement.ERR_AQ_14(result._2)
              errors += ControlManagement.ERR_AQ_15(result._2)
              errors += ControlManagement.ERR_AQ_16(result._2)
              errors += ControlManagement.ERR_AQ_17(result._1)

              logUtil.info(s"Analysis ${analysisInput.analysisId} with sample ${analysisInput.sampleId} " +
                s"for qualitometer ${qualitometer.code} found ")
              // When no check fires, flatten leaves an empty list and the reply is "[]".
              Json.toJson(errors.flatten).toString()

            case None =>
              logUtil.error(s"Analysis ${analysisInput.analysisId} with sample ${analysisInput.sampleId} " +
                s"for qualitometer ${qualitometer.code} not found ")
              Json.obj("error" -> 404).toString()
          }
        }
        })
  }

  def getStationsByParameterDetection(message : JsValue) : String = {
    message.validate[ParameterInput].fold(
      errors => {
        logUtil.error("Error validate Json to get qualitometers by parameters code :\n" +
          JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      parameterInput => {
        // The station search is limited to the qualitometers returned for the requesting user.
        val qualitometers = qualitometerDao.getAll(parameterInput.user)
        val stations = analysisDao.getStationByParameters(qualitometers, parameterInput.parameters)
        logUtil.info(s"${stations.length} are found with parameters : ${parameterInput.parameters.mkString(",")}")
        Json.toJson(stations).toString()
      }
    )
  }

  def getQualityIndicatorsResults(message : JsValue) : String = {
    message.validate(IndicatorResultOutput.indicatorResultsInputRead).fold(
      errors => {
        logUtil.error("Error validate Json to get parameters and qualitometer id :\n" +
          JsError.toJson(errors).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        // read._1 is the qualitometer id, used both for the existence check and for the query.
        // read._2 is passed through unchanged.
        qualitometerDao.get(read._1).fold(Json.obj("error" -> 404).toString())(qualitometer =>
          Json.toJson(analysisDao.getIndicatorResults(read._1, qualitometer.code, read._2)).toString())
      }
    )
  }

}
