/*
 * Field marshaller that returns values as they are, except that serializable remote objects get
 * this marshaller attached. Its nested marshaller, returned by getMarshaller, marshals the same
 * way. On unmarshal, the nested marshaller also converts proxied remote objects through the local
 * marshaller and rewrites object arrays element by element. The local marshaller is fixed at
 * construction.
 */
package com.quarilix.proxy;

public class RemoteFieldMarshaller implements NdFieldMarshaller {
    private final class ArrayAwareMarshaller implements NdMarshaller {

        @Override
        public Object marshalObject(Object src) {
            return RemoteFieldMarshaller.this.marshalObject(src);
        }

        @Override
        public Object unmarshalObject(Object src) {
            Object result;
            // Proxied remote objects are converted with the local marshaller's marshalObject and
            // returned in place of the original.
            if (src instanceof NdProxiedRemoteObject) {
                result = localMarshaller.marshalObject(src);
            } else if (src instanceof NdRemoteSerializable) {
                result = src;
                ((NdRemoteSerializable) result).setMarshaller(RemoteFieldMarshaller.this);
            } else if (MarshalUtils.isArray2(src)) {
                // The array is rewritten in place and the same instance is returned, so anyone
                // holding it sees the converted elements. Each element goes back through this
                // method, so nested arrays that pass the array test are converted too.
                Object[] srcArray = (Object[]) src;
                for (int i = 0; i < srcArray.length; i++) {
                    srcArray[i] = unmarshalObject(srcArray[i]);
                }
                result = src;
            } else {
                result = src;
            }
            return result;
        }
    }

    private final NdMarshaller localMarshaller;
    private final NdMarshaller nestedMarshaller;

    public RemoteFieldMarshaller(NdLocalMarshaller localMarshaller) {
        this.localMarshaller = localMarshaller;
        // Created once per instance; the inner class reads localMarshaller from this outer
        // instance.
        this.nestedMarshaller = new ArrayAwareMarshaller();
    }

    @Override
    public Object marshalObject(Object src) {
        Object result;
        if (src instanceof NdRemoteSerializable) {
            result = src;
            ((NdRemoteSerializable) result).setMarshaller(this);
        } else {
            result = src;
        }
        return result;
    }

    @Override
    public Object unmarshalObject(Object src) {
        Object result;
        if (src instanceof NdRemoteSerializable) {
            result = src;
            ((NdRemoteSerializable) result).setMarshaller(this);
        } else {
            result = src;
        }
        return result;
    }

    @Override
    public NdMarshaller getMarshaller() {
        return nestedMarshaller;
    }
}
