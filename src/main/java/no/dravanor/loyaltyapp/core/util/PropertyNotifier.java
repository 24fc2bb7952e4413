/*
 * Keeps PropertyChangeListeners and sends each a PropertyChangeEvent when a Boolean property
 * changes.
 */
package no.dravanor.loyaltyapp.core.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class PropertyNotifier {

    /**
     * Transient, so serialization skips the listener list.
     */
    private transient List<PropertyChangeListener> propertyListeners =
            new ArrayList<PropertyChangeListener>();

    public void addPropertyListener(PropertyChangeListener pcl) {
        propertyListeners.add(pcl);
    }

    public void notifyPropertyChanged(String property, Boolean oldState, Boolean newState) {
        // != compares references; autoboxed values share Boolean.TRUE and Boolean.FALSE, so equal
        // values are skipped, while null against false notifies.
        if (oldState != newState) {
            for (PropertyChangeListener pcl : propertyListeners) {
                pcl.propertyChange(new PropertyChangeEvent(this, property, oldState,
                        newState));
            }
        }
    }
}
