package com.k15t.confluence.congree.commons;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class encapsulates the {@link XStream} bandana handling so that the DAO only has to handle the objects.
 * 
 * @param <T> The type of object that is loaded from Bandana.
 */
public abstract class AbstractBandanaDaoHelper<T> {

    /**
     * A null key makes getBandanaContext pick the global Bandana context instead of a space
     * context.
     */
    private static final String GLOBAL_CONTEXT_KEY = null;
    private Logger logger = LoggerFactory.getLogger(getClass());

    private final String bandanaKey;
    private final boolean lookUp;
    private final XStream xStream;
    protected BandanaManager bandanaManager;

    /**
     * Constructor.
     * 
     * @param bandanaKey The key for accessing bandana.
     * @param lookup True to allow Bandana lookup.
     * @param bandanaManager The bandana handler.
     */
    public AbstractBandanaDaoHelper(String bandanaKey, boolean lookup, BandanaManager bandanaManager) {
        Validate.notEmpty(bandanaKey, "Banana key cannot be blank.");
        Validate.notNull(bandanaManager, "BandanaManager must not be null.");

        this.bandanaKey = bandanaKey;
        this.lookUp = lookup;

        // create the XStream object
        xStream = new XStream();
        // Uses the class loader of the concrete subclass, so XStream can resolve this plugin's
        // classes when reading stored XML.
        xStream.setClassLoader(getClass().getClassLoader());
        xStream.autodetectAnnotations(true);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and must not depend on them. It runs after annotation detection, so its mappings are
        // applied last.
        doMapping(xStream);

        this.bandanaManager = bandanaManager;
    }

    /**
     * Loads the object of type {@link T} from the global context.
     */
    public T loadFromGlobalContext() {
        return load(GLOBAL_CONTEXT_KEY);
    }

    /**
     * Loads the object of type {@link T} from the given space.
     */
    public T load(String spaceKey) {
        // Null when nothing is stored or the stored value is not a String, and then the default
        // value is returned.
        String bandanaValue = loadBandanaValue(spaceKey);

        try {
            if (bandanaValue != null) {
                Object obj = xStream.fromXML(bandanaValue);
                // The cast is unchecked because of type erasure, so T is not verified at this
                // point.
                return castUnchecked(obj);
            }
        } catch (CannotResolveClassException e) {
            // Reads the raw value again only to log it, and only at debug level. The exception
            // message points to that log.
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException(
                    "Could not resolve class from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). Check log file.", e);
        } catch (ClassCastException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException(
                    "Could not cast value from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). Check log file.", e);
        } catch (ConversionException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException(
                    "Could not convert value from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). Check log file.", e);
        }

        return getDefaultValue();
    }

    @SuppressWarnings("unchecked")
    private T castUnchecked(Object obj) {
        return (T) obj;
    }

    protected String loadBandanaValue(String spaceKey) {
        // lookUp is passed through unchanged, so Bandana decides whether parent contexts are
        // consulted.
        Object xmlObj = bandanaManager.getValue(getBandanaContext(spaceKey), bandanaKey, lookUp);
        return (xmlObj instanceof String) ? (String) xmlObj : null;
    }

    /**
     * Returns the bandana context for a given space key.
     * @param spaceKey The key of the space; may be <code>null</code> for the global context.
     * @return The corresponding bandana context.
     */
    protected BandanaContext getBandanaContext(String spaceKey) {
        BandanaContext context = ConfluenceBandanaContext.GLOBAL_CONTEXT;

        if (spaceKey != null) {
            context = new ConfluenceBandanaContext(spaceKey);
        }

        return context;
    }

    protected void debugBandanaValue(String spaceKey, String bandanaKey, String xml) {
        if (logger.isDebugEnabled()) {
            logger.debug("\n### Erroneous Bandana Value ########################\n"
                    + "Space: "
                    + spaceKey
                    + "\n"
                    + "Key:   "
                    + bandanaKey
                    + "\n"
                    + "Value: \n"
                    + xml
                    + "\n"
                    + "####################################################\n");
        }
    }

    protected abstract T getDefaultValue();

    /**
     * Persists the object of type {@link T} to the global context.
     * 
     * @param object The object to persist.
     */
    public void storeToGlobalContext(T object) {
        store(GLOBAL_CONTEXT_KEY, object);
    }

    /**
     * Persists the object of type {@link T} to the given space.
     * 
     * @param object The object to persist.
     * @param spaceKey The key of the space to persist it to.
     */
    public void store(String spaceKey, T object) {
        // Validation runs before serialization, so nothing is written when any element fails. A
        // null object or null element ends in a NullPointerException from getClass().
        validate(object);

        String xml = xStream.toXML(object);
        storeBandanaValue(spaceKey, xml);
    }

    private void validate(Object object) {
        // Both the keys and the values of a map are checked. Checks go only one level deep: a
        // nested Map or Collection is rejected unless its class carries @Persistable.
        if (object instanceof Map) {
            validateMap((Map<?, ?>) object);

        } else if (object instanceof Collection) {
            validateCollection((Collection<?>) object);

        } else {
            validateObject(object);
        }
    }

    private void validateMap(Map<?, ?> map) {
        validateCollection(map.keySet());
        validateCollection(map.values());
    }

    private void validateCollection(Collection<?> collection) {
        for (Object item : collection) {
            validateObject(item);
        }
    }

    private void validateObject(Object object) {
        if (!(isSimpleType(object) || isAnnotatedAsPersistable(object))) {
            throw new IllegalArgumentException("Object of type '"
                    + object.getClass().getName()
                    + "' is neither a simple type nor a persistable object; must be annotated with @Persistable!");
        }
    }

    private boolean isSimpleType(Object object) {
        // Only these boxed types count as simple. Character, BigDecimal or Date values need a
        // @Persistable wrapper.
        return object instanceof String
                || object instanceof Boolean
                || object instanceof Integer
                || object instanceof Long
                || object instanceof Byte
                || object instanceof Short
                || object instanceof Float
                || object instanceof Double;
    }

    private boolean isAnnotatedAsPersistable(Object object) {
        return object.getClass().isAnnotationPresent(Persistable.class);
    }

    /**
     * Stores the XML as a plain String, which is the only form loadBandanaValue accepts on
     * reading.
     */
    protected void storeBandanaValue(String spaceKey, String xml) {
        bandanaManager.setValue(getBandanaContext(spaceKey), bandanaKey, xml);
    }

    protected void removeFromGlobalContext() {
        remove(GLOBAL_CONTEXT_KEY);
    }

    protected void remove(String spaceKey) {
        bandanaManager.removeValue(getBandanaContext(spaceKey), bandanaKey);
    }

    /**
     * Implement this method to register custom mappings (e.g. aliases) on the {@link XStream} instance.
     * 
     * @param xStream The XStream instance to configure.
     */
    protected void doMapping(XStream xStream) {
        // noop
    }
}
