/*
 * Analysis read contract. Main passes its implementation, AnormAnalysisDao, to AnalysisController,
 * and that implementation resolves each qualitometer code to its own analyses table.
 */
package dao.itf

import domain.output.IndicatorResultOutput
import fr.aquasys.daeau.quality.itf.Qualitometer
import model.Analysis

trait AnalysisDao {
  def get(code: String, analysisId: Int, sampleId: Int): Option[Analysis]
  def getStationByParameters(qualitometers: Seq[Qualitometer], parameters: Seq[String]): Seq[Int]
  def getIndicatorResults(qualitometerId: Int, code: String, parameters: Seq[String]): Seq[IndicatorResultOutput]
}
