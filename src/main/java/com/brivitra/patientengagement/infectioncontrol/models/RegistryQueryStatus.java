// Where a query of the immunization registry (or a query and sync of outside vaccines) stands, as the server reports it.
package com.brivitra.patientengagement.infectioncontrol.models;

public enum RegistryQueryStatus {
    NotStarted,
    InProgress,
    CompleteNewData,
    CompleteNoData,
    Failed,
    Disabled
}
