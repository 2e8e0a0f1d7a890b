/*
 * Names the keys under which component APIs are registered and looked up; ComponentAPIUtil passes
 * Application, MyChartRef and Authentication, each with the interface class expected at that key.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Keys under which component APIs are registered with {@link ComponentAPIProvider}.
 */
public enum ComponentAPIKey {
    Application,
    MyChartRef,
    DeepLinkManager,
    Authentication,
    Onboarding,
    HomePage,
    MyChartNow,
    Visits,
    CareTeam,
    TestResults,
    TestResultDetail,
    Messages,
    Billing,
    Questionnaires,
    QuestionnairesBridging,
    ProblemList,
    MyDocuments,
    Medications,
    MedicationsBridging,
    HappyTogether,
    HappyTogetherOrgPopup,
    Education,
    WorkflowStep,
    ToDo,
    Requests,
    InfectionControl,
    HappeningSoon,
    FriendsAndFamilyUpdates,
    ContinuingCare,
    Checklist
}
