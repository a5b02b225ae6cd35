package com.renritor.ee.runtime.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.model.app.DBASecureStorage;

/**
 * Secure storage of the enterprise application: secrets are kept in memory for the session only,
 * never written to disk.
 */
public class EnterpriseSecureStorage implements DBASecureStorage {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    public String getSecureValue(String key) {
        return values.get(key);
    }

    @Override
    public void setSecureValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
