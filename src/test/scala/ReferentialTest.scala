/*
 * Fills each referential table, then checks that every rpc dao returns those rows as domain
 * objects. The data comes back over the broker from ServicesStandIn, which reads the same tables
 * at each request.
 */
import TestService._
import dao.rpc._
import domain._
import domain.input.QualitometerNetworkLinkInput
import org.junit.Assert._
import org.junit.Test

class ReferentialTest {
  /**
   * domain._ brings in a Unit case class (used below), so the return type must be written
   * scala.Unit.
   */
  @Test def listsOverTheBroker(): scala.Unit = {
    reset()
    sql("""INSERT INTO parameters VALUES ('1340', 'Nitrates', false), ('7000', 'Pesticides', true);
           INSERT INTO qualifications VALUES (1, 'Correct'); INSERT INTO statuses VALUES (2, 'Checked');
           INSERT INTO supports VALUES (3, 'Water'); INSERT INTO units VALUES ('mg/L', 'Milligram per litre');
           INSERT INTO watersheds VALUES ('W1', 'Loire'); INSERT INTO qualitometer_network_links VALUES (1, 4)""")
    assertEquals(Seq(Parameter("1340", "Nitrates"), Parameter("7000", "Pesticides")), new ParameterDao().getAll())
    // Only 7000 is stored with calculated true, so it is the only calculated parameter.
    assertEquals(Seq(Parameter("7000", "Pesticides")), new ParameterDao().getCalculateParameters())
    assertEquals(Seq(Qualification(1, "Correct")), new QualificationDao().getAll())
    assertEquals(Seq(Status(2, "Checked")), new StatusDao().getAll())
    assertEquals(Seq(Support(3, "Water")), new SupportDao().getAll())
    assertEquals(Seq(Unit("mg/L", "Milligram per litre")), new UnitDao().getAll())
    assertEquals(Seq(Watershed("W1", "Loire")), new WatershedDao().getAll())
    assertEquals(Seq(QualitometerNetworkLinkInput(1, 4)), new NetworkLinkDao().getAll())
  }
}
