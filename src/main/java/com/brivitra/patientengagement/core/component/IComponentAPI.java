package com.brivitra.patientengagement.core.component;

/**
 * Base type of every component API that {@link ComponentAPIProvider} registers and hands out.
 */
public interface IComponentAPI {
}
