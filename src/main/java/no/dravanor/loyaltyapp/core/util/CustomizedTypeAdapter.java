/*
 * Gson factory that wraps the default adapter of one exact class. Writing turns the value into a
 * JSON tree, lets beforeWrite edit it, then writes the tree. Reading parses a tree, lets afterRead
 * edit it, then binds the tree to the class. It takes effect only once a subclass is registered as
 * a factory with a Gson instance.
 */
package no.dravanor.loyaltyapp.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Serializes the customized class as Gson would, but lets a subclass change the JSON tree after
 * it is written (beforeWrite) and before it is read (afterRead).
 */
public abstract class CustomizedTypeAdapter<C> implements TypeAdapterFactory {
    private final Class<C> customizedClass;

    public CustomizedTypeAdapter(Class<C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matches on the exact raw class, so subclasses of C are not customized. Returning null
        // lets Gson ask the next factory.
        return type.getRawType() == customizedClass
                ? (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type)
                : null;
    }

    private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the delegate is Gson's own adapter and doesn't
        // recurse back here.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                // Runs after the tree is built and before anything is written, so changes to the
                // tree reach the output.
                beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                // Edits must happen before fromJsonTree binds the fields; later changes would be
                // lost.
                afterRead(tree);
                return delegate.fromJsonTree(tree);
            }
        };
    }

    protected void beforeWrite(C source, JsonElement toSerialize) {
    }

    protected void afterRead(JsonElement deserialized) {
    }
}
