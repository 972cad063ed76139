/*
 * Creates and caches plugin instances by reflection. Pay channels, name-auth handlers and guide
 * handlers each have their own static map keyed by a type key. On a miss, the matching create
 * method loads the given class name, instantiates it and stores it under the key. Failures are
 * logged and printed rather than thrown, so callers may get null back and must check for it.
 */
package com.samsung.sdk.main;

import com.samsung.interfaces.ISdkGuideInterface;
import com.samsung.interfaces.NameAuthInterface;
import com.samsung.interfaces.PayChannelInterface;
import com.samsung.utils.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

class HubFactory {
    private static HubFactory instance;
    /**
     * These maps live as long as the class, so after its first successful build each key returns
     * the same shared instance.
     */
    private static HashMap<String, PayChannelInterface> payChannels = new HashMap<String, PayChannelInterface>();
    private static HashMap<String, NameAuthInterface> nameAuthChannels = new HashMap<String, NameAuthInterface>();
    private static final HashMap<String, ISdkGuideInterface> guideChannels = new HashMap<String, ISdkGuideInterface>();
    private String TAG = HubFactory.class.getSimpleName();

    private HubFactory() {

    }

    /**
     * Lazy singleton; synchronized so concurrent first calls create only one HubFactory.
     */
    public synchronized static HubFactory getInstance() {
        if (instance == null) {
            instance = new HubFactory();
        }
        return instance;
    }

    public PayChannelInterface creatPayChannel(String payTypeKey,
            String payHandleClass) {
        // A stored null counts as a miss, so a key whose earlier build produced null is attempted
        // again on the next call.
        PayChannelInterface pci = payChannels.get(payTypeKey);
        if (pci == null) {
            try {
                Class<?> clazz = Class.forName(payHandleClass);

                Constructor<?>[] payChannelConstructor = clazz
                        .getDeclaredConstructors();
                // After setAccessible(true) every declared constructor passes isAccessible; the
                // one that takes no parameters is invoked.
                AccessibleObject.setAccessible(payChannelConstructor, true);
                for (Constructor<?> con : payChannelConstructor) {
                    // Picks the constructor that takes no parameters. For a class declaring
                    // (String) and () constructors, () is used. With no such constructor the loop
                    // finds nothing, pci stays null, and null is stored under the key.
                    if (con.isAccessible() && con.getParameterTypes().length == 0) {
                        pci = (PayChannelInterface) con.newInstance();
                        break;
                    }
                }
                // Reached only when no exception was thrown; any caught exception skips the put
                // and the method returns null.
                payChannels.put(payTypeKey, pci);
            } catch (ClassNotFoundException e) {
                Logger.info(TAG, "实例化支付插件" + payHandleClass
                        + "失败:类文件找不到");
                e.printStackTrace();
            } catch (InstantiationException e) {
                Logger.info(TAG, "实例化支付插件"
                        + payHandleClass + "失败:实例化异常");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Logger.info(
                        TAG,
                        "实例化支付插件"
                                + payHandleClass
                                + "失败:无法访问当前类/方法异常 IllegalAccessException");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "实例化支付插件"
                        + payHandleClass + "失败:参数错误异常");
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Logger.info(
                        TAG,
                        "实例化支付插件"
                                + payHandleClass
                                + "失败:构造方法内部异常 InvocationTargetException");
                e.printStackTrace();
            }
        }
        return pci;
    }

    public NameAuthInterface createNameAuthInterface(String authTypeKey,
            String authHandleClass) {
        // Unlike creatPayChannel, the instance comes from Class.newInstance, which calls the
        // no-argument constructor. The loop only checks that some declared constructor is
        // accessible, which every one is after setAccessible.
        NameAuthInterface nai = nameAuthChannels.get(authTypeKey);
        try{
            if (nai==null) {
                Class<?> clazz = Class.forName(authHandleClass);
                Constructor<?>[] constructors = clazz.getDeclaredConstructors();
                AccessibleObject.setAccessible(constructors, true);
                for (Constructor<?> con : constructors) {
                    if (con.isAccessible()) {
                        nai = (NameAuthInterface) clazz.newInstance();
                        break;
                    }
                }
                // Stores the result even when no instance was built, so the cached value can be
                // null.
                nameAuthChannels.put(authTypeKey, nai);
            }
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, "实例化账户插件" + authHandleClass + "失败:类文件找不到");
            e.printStackTrace();
        } catch (InstantiationException e) {
            Logger.info(TAG, "实例化账户插件"
                    + authHandleClass + "失败:实例化异常");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.info(
                    TAG,
                    "实例化账户插件"
                            + authHandleClass
                            + "失败:无法访问当前类/方法异常 IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "实例化账户插件"
                    + authHandleClass + "失败:参数错误异常");
            e.printStackTrace();
        }
        return nai;

    }


    public ISdkGuideInterface createGuideInterface(String guideTypeKey, String guideHandleClass){
        // Follows the same lookup, build and store steps as createNameAuthInterface, using
        // guideChannels as the cache and Class.newInstance to build the instance.
        ISdkGuideInterface isgi = guideChannels.get(guideTypeKey);
        try {
            if (isgi==null) {
                Class<?> clazz = Class.forName(guideHandleClass);
                Constructor<?>[] constructors = clazz.getDeclaredConstructors();
                AccessibleObject.setAccessible(constructors, true);
                for (Constructor<?> con : constructors) {
                    if (con.isAccessible()) {
                        isgi = (ISdkGuideInterface) clazz.newInstance();
                        break;
                    }
                }
                // As in the other create methods, a caught exception skips this put and null is
                // returned to the caller.
                guideChannels.put(guideTypeKey, isgi);
            }
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, "实例化账户插件" + guideHandleClass + "失败:类文件找不到");
            e.printStackTrace();
        } catch (InstantiationException e) {
            Logger.info(TAG, "实例化账户插件"
                    + guideHandleClass + "失败:实例化异常");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.info(
                    TAG,
                    "实例化账户插件"
                            + guideHandleClass
                            + "失败:无法访问当前类/方法异常 IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "实例化账户插件"
                    + guideHandleClass + "失败:参数错误异常");
            e.printStackTrace();
        }
        return isgi;
    }


}
