package com.renritor.model.qm.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.jkiss.utils.GsonUtils;

/**
 * Serializes transactions and statement executions. Their connection is written as a reference (its id and
 * data source) rather than the whole object; a statement's transaction is written nested, with its own reference.
 * They are read back by gson's own reflection, the reference becoming a connection holding that id and data source.
 */
public class QMNestedConnectionInfoSerializer implements JsonSerializer<QMMObject> {

    private static final Gson OWN_FIELDS = GsonUtils.gsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return QMMObject.class.isAssignableFrom(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    @Override
    public JsonElement serialize(QMMObject src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = OWN_FIELDS.toJsonTree(src).getAsJsonObject();
        json.addProperty(QMTypeAdapter.TYPE, src.getClass().getSimpleName());
        QMMConnectionInfo connection;
        if (src instanceof QMMStatementExecuteInfo statement) {
            connection = statement.getConnection();
            json.add("transaction", context.serialize(statement.getTransaction(), QMMTransactionInfo.class));
        } else {
            connection = ((QMMTransactionInfo) src).getConnection();
        }
        json.add("connection", connection == null ? JsonNull.INSTANCE : reference(connection));
        return json;
    }

    private static JsonObject reference(QMMConnectionInfo connection) {
        JsonObject json = new JsonObject();
        json.addProperty("objectId", connection.getObjectId());
        json.addProperty("containerId", connection.getContainerId());
        json.addProperty("containerName", connection.getContainerName());
        return json;
    }
}
