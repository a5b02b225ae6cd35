/*
 * Gives QM meta objects a polymorphic JSON form. serialize writes the object's fields through the
 * context by its runtime class and adds a "type" member holding the simple class name. deserialize
 * looks that name up in a fixed table to choose the target class. A name missing from the table,
 * or a missing type member, fails with JsonParseException rather than producing a bare QMMObject.
 */
package com.renritor.model.qm.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import org.jkiss.dbeaver.model.qm.meta.QMMConnectionInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMObject;
import org.jkiss.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.jkiss.dbeaver.model.qm.meta.QMMTransactionInfo;

/**
 * Writes a QM meta object with a "type" member naming its class, and reads it back as that class.
 */
public class QMTypeAdapter implements JsonSerializer<QMMObject>, JsonDeserializer<QMMObject> {

    static final String TYPE = "type";

    /**
     * Only these three simple names are accepted; another QMMObject subclass needs an entry here
     * or it cannot be read back.
     */
    private static final Map<String, Class<? extends QMMObject>> TYPES = Map.of(
        QMMConnectionInfo.class.getSimpleName(), QMMConnectionInfo.class,
        QMMTransactionInfo.class.getSimpleName(), QMMTransactionInfo.class,
        QMMStatementExecuteInfo.class.getSimpleName(), QMMStatementExecuteInfo.class);

    @Override
    public JsonElement serialize(QMMObject src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
        json.addProperty(TYPE, src.getClass().getSimpleName());
        return json;
    }

    @Override
    public QMMObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get(TYPE);
        // A missing member gives null here, so the error then reads "Unknown QM object type null".
        Class<? extends QMMObject> objectClass = type == null ? null : TYPES.get(type.getAsString());
        if (objectClass == null) {
            throw new JsonParseException("Unknown QM object type " + type);
        }
        return context.deserialize(json, objectClass);
    }
}
