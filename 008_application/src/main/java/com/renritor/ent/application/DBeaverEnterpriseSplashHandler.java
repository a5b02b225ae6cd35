/*
 * Enterprise splash handler that adds nothing to the base splash behavior.
 */
package com.renritor.ent.application;

import org.jkiss.dbeaver.core.application.DBeaverSplashHandler;

public class DBeaverEnterpriseSplashHandler extends DBeaverSplashHandler {
}
