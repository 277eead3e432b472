/*
 * Fans each kind of device update out to a list of processors, calling them in list order: device
 * info, connection, sub-device list, attributes, cautions and raw data. The list object passed to
 * the constructor is stored as is, not copied. Every dispatch and every add or remove holds that
 * list's monitor, so a change to the list waits until the running dispatch has reached every
 * processor. Builder collects non-null processors and hands its own list to the constructor.
 */
package com.galdarix.uhome.updevice.device.process;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UpCompositeProcessor implements UpDeviceProcessor {

    /**
     * Code in this class reads or changes this list only while holding the list's own monitor.
     * Dispatch loops depend on that to see a stable list.
     */
    protected final List<UpDeviceProcessor> processors;

    protected UpCompositeProcessor(List<UpDeviceProcessor> processors) {
        this.processors = processors;
    }

    /**
     * A null processor is skipped. New processors go to the end, so they receive each update after
     * the ones already present.
     */
    private void appendProcessor(UpDeviceProcessor processor) {
        if (processor == null) return;
        synchronized (processors) {
            processors.add(processor);
        }
    }

    /**
     * List.remove(Object) drops only the first element equal to the argument. Another copy of the
     * same processor, if present, stays.
     */
    private void removeProcessor(UpDeviceProcessor processor) {
        if (processor == null) return;
        synchronized (processors) {
            processors.remove(processor);
        }
    }

    @Override
    public void processDeviceInfo(UpDeviceInfo deviceInfo) {
        // The lock is held for the whole loop. A slow processor therefore delays every other
        // dispatch and every list change on this composite.
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processDeviceInfo(deviceInfo);
            }
        }
    }

    @Override
    public void processConnection(UpDeviceConnection connection) {
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processConnection(connection);
            }
        }
    }

    @Override
    public void processSubDevList(List<UpDevice> subDeviceList) {
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processSubDevList(subDeviceList);
            }
        }
    }

    @Override
    public void processAttributes(List<UpDeviceAttribute> fullAttrList) {
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processAttributes(fullAttrList);
            }
        }
    }

    @Override
    public void processCautions(List<UpDeviceCaution> fullCautions) {
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processCautions(fullCautions);
            }
        }
    }

    @Override
    public void processReceived(String dataName, byte[] rawData) {
        synchronized (processors) {
            for (UpDeviceProcessor processor : processors) {
                processor.processReceived(dataName, rawData);
            }
        }
    }

    /**
     * Collects processors before the composite exists. Null arguments are skipped in both append
     * and remove.
     */
    public static class Builder {
        /**
         * The starting capacity of 1 only sizes the first allocation. The list still grows as more
         * processors are appended.
         */
        private final List<UpDeviceProcessor> list = new ArrayList<>(1);

        public Builder append(UpDeviceProcessor processor) {
            if (processor != null) {
                list.add(processor);
            }
            return this;
        }

        public Builder remove(UpDeviceProcessor processor) {
            if (processor != null) {
                list.remove(processor);
            }
            return this;
        }

        /**
         * The builder's list object goes to the composite directly. Appending or removing through
         * this builder after build therefore changes the built composite's processors too.
         */
        public UpCompositeProcessor build() {
            return new UpCompositeProcessor(list);
        }
    }
}
