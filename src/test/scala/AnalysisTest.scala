/*
 * Exercises the three analysis handlers through ask on their routing keys, and calls the
 * ControlManagement rules directly. setUp calls reset and then inserts the same sample, threshold
 * and analyses before each test, so every test starts from identical data. Expected answers are
 * built with json and compared to what ask returns.
 */
import TestService._
import domain.input.AnalysisThresholdInput
import domain.output.ControlManagement._
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import model.{Analysis, Sample}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{Before, Test}

class AnalysisTest {
  @Before def setUp(): Unit = {
    reset()
    // Analysis 1 breaks three rules: result 7 is above max 6, it has no unit, and its date
    // 2024-02-01 is before the sample date 2024-03-01. Analysis 2 is clean. Analysis 3 is
    // parameter 1301 with remark 2. analyses_bss2 holds only a 1340 row with remark 2.
    sql("""INSERT INTO prelevements VALUES (1, 1, 10, '2024-03-01', NULL, NULL, NULL);
           INSERT INTO seuils_parametres VALUES (1, '1340', 0, 6);
           INSERT INTO analyses_bss1 VALUES (10, 1, 1, '1340', 7, NULL, 1, 1, 0.5, 3, 4, '2024-02-01', 5, 6, 1, 1, 3),
             (10, 2, 1, '1340', 2, 'mg/L', 1, 1, 0.5, 3, 4, '2024-03-04', 5, 6, 1, 1, 3),
             (10, 3, 1, '1301', 0.5, 'mg/L', 2, 1, 0.5, 3, 4, '2024-03-02', 5, 6, 1, 1, 3);
           INSERT INTO analyses_bss2 (numprelevement, numanalyse, codeparametre, coderemarque) VALUES (1, 1, '1340', 2)""")
  }

  @Test def getErrors(): Unit = {
    // The expected findings for analysis 1 are ERR_AQ_1, ERR_AQ_4 and ERR_AQ_13, and nothing else.
    assertEquals(json("""[{"code": "ERR_AQ_1", "message": "Result above the threshold maximum"},
      {"code": "ERR_AQ_4", "message": "Result without unit"},
      {"code": "ERR_AQ_13", "message": "Analysis date before the sample date"}]"""),
      ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 1, "analysisId": 1, "sampleId": 10, "thresholdId": 1}"""))
    // Analysis 2 has result 2, within 0 to 6, a unit, and a date after the sample date, so no rule
    // fires.
    assertEquals(json("[]"), ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 1, "analysisId": 2, "sampleId": 10, "thresholdId": 1}"""))
    // Analysis 9, sample 11 and qualitometer 9 don't exist. Each request gives 404 even without a
    // thresholdId.
    assertEquals(json("""{"error": 404}"""), ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 1, "analysisId": 9, "sampleId": 10}"""))
    assertEquals(json("""{"error": 404}"""), ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 1, "analysisId": 1, "sampleId": 11}"""))
    assertEquals(json("""{"error": 404}"""), ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 9, "analysisId": 1, "sampleId": 10}"""))
    // Omitting analysisId gives 400 instead of 404.
    assertEquals(json("""{"error": 400}"""), ask(ANALYSIS_ERRORS_READ, """{"qualitometerId": 1, "sampleId": 10}"""))
  }

  @Test def getStationsByParameterDetection(): Unit = {
    // Only analyses_bss1 has a remark 1 row for a listed parameter (1340); the 1340 row in
    // analyses_bss2 has remark 2.
    assertEquals(json("[1]"), ask(STATIONS_BY_PARAMETER_DETECTION_READ, """{"user": "u", "parameters": ["1340", "1301"]}"""))
    // 1301 appears only with remark 2, so no station qualifies.
    assertEquals(json("[]"), ask(STATIONS_BY_PARAMETER_DETECTION_READ, """{"user": "u", "parameters": ["1301"]}"""))
  }

  @Test def getQualityIndicatorsResults(): Unit = {
    // 9999 has no row and is missing from the answer. The others come sorted by code. 1340 gets
    // result 2 from its latest date, 2024-03-04, not result 7 from 2024-02-01.
    val results = ask(QUALITY_INDICATORS_RESULTS_READ, """{"qualitometerId": 1, "parameters": ["1340", "1301", "9999"]}""")
    assertEquals(Seq(("1301", 0.5), ("1340", 2.0)), results.as[Seq[play.api.libs.json.JsValue]].map(r =>
      ((r \ "parameter").as[String], (r \ "result").as[Double])))
    // An unknown qualitometer gives 404.
    assertEquals(json("""{"error": 404}"""), ask(QUALITY_INDICATORS_RESULTS_READ, """{"qualitometerId": 9, "parameters": ["1340"]}"""))
  }

  @Test def controls(): Unit = {
    val sample = Sample(1, 1, 10, Some(DateTime.parse("2024-03-01")), None, None, None)
    // clean passes every rule: result 2 within 0 to 6 with unit mg/L, remark 1, lq 1 above ld 0.5,
    // result above lq, and an analysis date one day after the sample date.
    val clean = Analysis(10, 1, Some(1), "1340", Some(2), Some("mg/L"), Some(1), Some(1), Some(0.5), Some(3), Some(4),
      Some(DateTime.parse("2024-03-02")), Some(5), Some(6), Some(1), Some(1), Some(3))
    val threshold = AnalysisThresholdInput("1340", Some(0), Some(6))
    // Each pair is a rule with a copy of clean that breaks it, listed in rule order so the
    // position gives the expected code. For example, remark 10 with result 2 and lq 1 breaks
    // ERR_AQ_9.
    val rules: Seq[(Analysis => Option[domain.output.ControlManagement], Analysis)] = Seq(
      (ERR_AQ_1(threshold, _), clean.copy(result = Some(7))), (ERR_AQ_2(threshold, _), clean.copy(result = Some(-1))),
      (ERR_AQ_3, clean.copy(result = None)), (ERR_AQ_4, clean.copy(unit = None)), (ERR_AQ_5, clean.copy(remark = None)),
      (ERR_AQ_6, clean.copy(result = Some(-1))), (ERR_AQ_7, clean.copy(lq = Some(0.1))),
      (ERR_AQ_8, clean.copy(result = Some(0.9))), (ERR_AQ_9, clean.copy(remark = Some(10))),
      (ERR_AQ_10, clean.copy(remark = Some(2))), (ERR_AQ_11, clean.copy(fraction = None)),
      (ERR_AQ_12, clean.copy(method = None)), (ERR_AQ_13(_, sample), clean.copy(analysisDate = Some(DateTime.parse("2024-02-01")))),
      (ERR_AQ_14, clean.copy(labo = None)), (ERR_AQ_15, clean.copy(support = None)),
      (ERR_AQ_16, clean.copy(analysisDate = None)))
    rules.zipWithIndex.foreach { case ((rule, broken), index) =>
      // Index 0 expects ERR_AQ_1, and so on up to index 15, which expects ERR_AQ_16.
      assertEquals(Some(s"ERR_AQ_${index + 1}"), rule(broken).map(_.code))
    }
    assertEquals(Some("ERR_AQ_17"), ERR_AQ_17(sample.copy(date = None)).map(_.code))
    // No rule fires on clean or on the dated sample, so each finding above comes from the field
    // changed in that copy.
    assertEquals(Seq(), rules.flatMap(_._1(clean)) ++ ERR_AQ_17(sample))
    // Only present values are compared, and a threshold speaks only of its own parameter.
    val bare = Analysis(10, 1, None, "1340", None, None, Some(1), None, None, None, None, None, None, None, None, None, None)
    // ERR_AQ_1 ignores a threshold for 1301. bare has no lq, ld, result or dates, so ERR_AQ_7,
    // ERR_AQ_8 and ERR_AQ_13 have nothing to compare.
    assertEquals(Seq(None, None, None, None), Seq(ERR_AQ_1(threshold.copy(parameter = "1301"), clean.copy(result = Some(7))),
      ERR_AQ_7(bare), ERR_AQ_8(bare.copy(result = Some(-1))), ERR_AQ_13(bare, sample)))
  }
}
