// Stand-in for the referential and station services, which can't be had: answers each routing key
// that dao/rpc sends with the rows of its table of stubs/schema.sql, read at each request, as a JSON
// array of objects keyed by column name.
import fr.aquasys.rabbitmq.api.Broker
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import fr.aquasys.rabbitmq.api.constant.StationRouting.STATION_QUALITOMETER_NETWORK_LINK_ALL_READ
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

object ServicesStandIn {
  def main(args: Array[String]): Unit = {
    val database = Main.database()
    def rows(query: String): String = database.withConnection { c =>
      val result = c.createStatement().executeQuery(query)
      val columns = (1 to result.getMetaData.getColumnCount).map(result.getMetaData.getColumnName)
      Json.stringify(JsArray(Iterator.continually(result).takeWhile(_.next()).map(row =>
        JsObject(columns.map(column => column -> (row.getObject(column) match {
          case null => JsNull
          case number: java.lang.Number => JsNumber(BigDecimal(number.toString))
          case other => JsString(other.toString)
        })))).toList))
    }
    Map(
      PARAMETER_ALL_READ -> "SELECT code, name FROM parameters",
      PARAMETER_CALCULATE_ALL_READ -> "SELECT code, name FROM parameters WHERE calculated",
      QUALIFICATION_ALL_READ -> "SELECT * FROM qualifications",
      STATUS_ALL_READ -> "SELECT * FROM statuses",
      SUPPORT_ALL_READ -> "SELECT * FROM supports",
      UNIT_ALL_READ -> "SELECT * FROM units",
      WATERSHED_ALL_READ -> "SELECT * FROM watersheds",
      STATION_QUALITOMETER_NETWORK_LINK_ALL_READ -> "SELECT * FROM qualitometer_network_links"
    ).foreach { case (routingKey, query) => Broker.listen(routingKey, new LogUtil)(_ => rows(query)) }
  }
}
