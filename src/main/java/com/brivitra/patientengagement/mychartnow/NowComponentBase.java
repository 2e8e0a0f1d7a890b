/*
 * Empty abstract base class that declares no members.
 */
package com.brivitra.patientengagement.mychartnow;

public abstract class NowComponentBase
{
}
