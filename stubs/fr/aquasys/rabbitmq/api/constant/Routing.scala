// Stand-in for the maker's routing constants, which no registry serves: the routing keys of the
// referential and station services, and of this service's handlers.
package fr.aquasys.rabbitmq.api.constant

object ReferencialRouting {
  val PARAMETER_ALL_READ = "referencial.parameter.all.read"
  val PARAMETER_CALCULATE_ALL_READ = "referencial.parameter.calculate.all.read"
  val QUALIFICATION_ALL_READ = "referencial.qualification.all.read"
  val STATUS_ALL_READ = "referencial.status.all.read"
  val SUPPORT_ALL_READ = "referencial.support.all.read"
  val UNIT_ALL_READ = "referencial.unit.all.read"
  val WATERSHED_ALL_READ = "referencial.watershed.all.read"
}

object StationRouting {
  val STATION_QUALITOMETER_NETWORK_LINK_ALL_READ = "station.qualitometer.network.link.all.read"
}

object QualityRouting {
  val OPERATION_READ = "quality.operation.read"
  val OPERATION_ALL_READ = "quality.operation.all.read"
  val OPERATION_CREATE = "quality.operation.create"
  val OPERATION_VALIDATION = "quality.operation.validation"
  val OPERATION_UPDATE = "quality.operation.update"
  val ANALYSIS_ERRORS_READ = "quality.analysis.errors.read"
  val STATIONS_BY_PARAMETER_DETECTION_READ = "quality.stations.parameter.detection.read"
  val QUALITY_INDICATORS_RESULTS_READ = "quality.indicators.results.read"
}
