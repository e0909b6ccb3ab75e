/*
 * Management interface through which JBoss exposes startAlertScheduler on this service.
 */
package com.meltelix.alert.sar;

import org.jboss.system.ServiceMBean;

public interface JbossStartAlertSchedulerMBean extends ServiceMBean {
    public void startAlertScheduler() throws Exception;
}
