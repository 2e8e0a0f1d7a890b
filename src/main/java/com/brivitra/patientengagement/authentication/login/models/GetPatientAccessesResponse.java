package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

/**
 * The patients whose records the signed-in user may open (their own and their proxy accesses),
 * as the server lists them.
 */
public class GetPatientAccessesResponse extends ArrayList<MyChartPatient> {
}
