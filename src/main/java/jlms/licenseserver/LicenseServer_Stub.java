/*
 * Client-side proxy for the remote license server: each LicenseServerIF method forwards its
 * arguments to the server object behind the inherited RemoteRef and returns the reply. The static
 * initializer decides once, when the class loads, which of two call paths every method takes. One
 * is the reflective RemoteRef.invoke path, which uses the cached Method objects. The other is the
 * RemoteCall path, which marshals arguments and results by hand using the operations table and
 * interfaceHash. All six methods share the same exception mapping, so callers only ever see
 * runtime exceptions or RemoteException.
 */
package jlms.licenseserver;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jlms.gui.LicenseServerGuiIF;
import jlms.licenseclient.LicenseClientIF;
import jlms.messageobjects.LicenseRequest;

public final class LicenseServer_Stub extends RemoteStub implements LicenseServerIF, Remote {
    /**
     * The legacy path selects an operation by its index in this array: addGUI passes 0,
     * freeLicense 1, getLicenseProperties 2, isStillAlive 3, removeGUI 4 and requestLicense 5, so
     * reordering entries would make a method request a different operation.
     */
    private static final Operation[] operations = { new Operation("void addGUI(jlms.gui.LicenseServerGuiIF)"),
            new Operation(
                    "boolean freeLicense(jlms.licenseclient.LicenseClientIF, jlms.messageobjects.LicenseRequest)"),
            new Operation("java.util.Properties getLicenseProperties()"),
            new Operation("boolean isStillAlive(jlms.licenseclient.LicenseClientIF)"),
            new Operation("void removeGUI(jlms.gui.LicenseServerGuiIF)"),
            new Operation(
                    "int requestLicense(jlms.licenseclient.LicenseClientIF, jlms.messageobjects.LicenseRequest)") };

    /**
     * Passed as the interface hash argument of every legacy-path newCall; the reflective path does
     * not use it.
     */
    private static final long interfaceHash = 8540677979508557183L;

    private static final long serialVersionUID = 2;

    /**
     * True only when the static block found the four-argument RemoteRef.invoke and all six
     * interface methods; every method reads it to pick its call path.
     */
    private static boolean useNewInvoke;

    /**
     * The Method fields are only read when useNewInvoke is true, so they may stay null on the
     * legacy path.
     */
    private static Method $method_addGUI_0;

    private static Method $method_freeLicense_1;

    private static Method $method_getLicenseProperties_2;

    private static Method $method_isStillAlive_3;

    private static Method $method_removeGUI_4;

    private static Method $method_requestLicense_5;

    static {
        // Probes whether RemoteRef offers the reflective invoke; if it does not,
        // NoSuchMethodException is thrown before useNewInvoke is set and before any Method is
        // cached.
        try {
            java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] { java.rmi.Remote.class,
                    java.lang.reflect.Method.class, java.lang.Object[].class, long.class });
            useNewInvoke = true;
            $method_addGUI_0 = jlms.licenseserver.LicenseServerIF.class
                    .getMethod("addGUI", new Class[] { jlms.gui.LicenseServerGuiIF.class });
            $method_freeLicense_1 = jlms.licenseserver.LicenseServerIF.class.getMethod("freeLicense", new Class[] {
                    jlms.licenseclient.LicenseClientIF.class, jlms.messageobjects.LicenseRequest.class });
            $method_getLicenseProperties_2 = jlms.licenseserver.LicenseServerIF.class
                    .getMethod("getLicenseProperties", new Class[] {});
            $method_isStillAlive_3 = jlms.licenseserver.LicenseServerIF.class
                    .getMethod("isStillAlive", new Class[] { jlms.licenseclient.LicenseClientIF.class });
            $method_removeGUI_4 = jlms.licenseserver.LicenseServerIF.class
                    .getMethod("removeGUI", new Class[] { jlms.gui.LicenseServerGuiIF.class });
            $method_requestLicense_5 = jlms.licenseserver.LicenseServerIF.class.getMethod("requestLicense", new Class[] {
                    jlms.licenseclient.LicenseClientIF.class, jlms.messageobjects.LicenseRequest.class });
        } catch (NoSuchMethodException e) {
            // Any missing method, whether the probe or one of the interface lookups, switches
            // every call to the legacy RemoteCall path.
            useNewInvoke = false;
        }
    }

    public LicenseServer_Stub() {
        super();
    }

    /**
     * The given ref is stored in the inherited ref field, through which every method forwards its
     * call.
     */
    public LicenseServer_Stub(RemoteRef ref) {
        super(ref);
    }

    public void addGUI(LicenseServerGuiIF arg1) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The last argument is the per-method hash that this form of RemoteRef.invoke
                // takes; each method passes its own fixed constant.
                ref.invoke(this, $method_addGUI_0, new Object[] { arg1 }, 9043137954170378955L);
            } else {
                // Legacy sequence: open a call for operation 0, write the argument, invoke, then
                // done; nothing is read back because the method is void.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg1);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            // RuntimeException and RemoteException are rethrown unchanged; these catches must come
            // before the Exception catch, or they would be wrapped too.
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Any other checked exception, such as one surfaced by the reflective invoke, becomes
            // UnexpectedException because the method may only declare RemoteException.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers need no checked handling.
     */
    static java.lang.Class<?> class$(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    public boolean freeLicense(LicenseClientIF arg1, LicenseRequest arg2) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_freeLicense_1, new Object[] { arg1, arg2 },
                        -7844819548674951711L);
                // The reflective path returns the primitive result boxed, so it is unboxed here.
                return ((java.lang.Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg1);
                    // Arguments are written in parameter order, client first and request second.
                    out.writeObject(arg2);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    // The legacy path reads the result as a raw boolean rather than a boxed
                    // object.
                    $result = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Calling done in finally releases the call even when reading the result
                    // fails.
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public java.util.Properties getLicenseProperties() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The method takes no parameters, so the argument array is null.
                Object $result = ref.invoke(this, $method_getLicenseProperties_2, null, -7038517327654350615L);
                return (java.util.Properties) $result;
            } else {
                // There are no arguments to marshal, so invoke follows newCall directly.
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                ref.invoke(call);
                java.util.Properties $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = (java.util.Properties) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    // readObject can also fail to find the class of the returned object; that case
                    // gets the same UnmarshalException as a stream error.
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean isStillAlive(LicenseClientIF arg1) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_isStillAlive_3, new Object[] { arg1 },
                        2191314350369753758L);
                return ((java.lang.Boolean) $result).booleanValue();
            } else {
                // Same marshal, invoke, read and done sequence as freeLicense, here for operation
                // 3 with a single argument.
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg1);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                boolean $result;
                try {
                    ObjectInput in = call.getInputStream();
                    $result = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeGUI(LicenseServerGuiIF arg1) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Void operation, so the reflective result is discarded.
                ref.invoke(this, $method_removeGUI_4, new Object[] { arg1 }, 7561392354160148945L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg1);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public int requestLicense(LicenseClientIF arg1, LicenseRequest arg2) throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_requestLicense_5, new Object[] { arg1, arg2 },
                        -4302630731548906036L);
                // The reflective result arrives as an Integer and is unboxed to the int return
                // value.
                return ((java.lang.Integer) $result).intValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg1);
                    out.writeObject(arg2);
                } catch (java.io.IOException e) {
                    throw new java.rmi.MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                int $result;
                try {
                    ObjectInput in = call.getInputStream();
                    // The legacy path reads the result as a raw int.
                    $result = in.readInt();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
                return $result;
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
