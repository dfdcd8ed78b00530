package com.zenvalix.securitylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.helpers.FunctionsHelper;
import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.CXNInfo;
import com.zenvalix.securitylib.models.CertInfo;
import com.zenvalix.securitylib.models.ServiceInfo;
import com.zenvalix.securitylib.sync.CommonService;
import com.zenvalix.securitylib.sync.ResponseInterface;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.security.auth.x500.X500Principal;

/**
 * Clase que se encarga de procesar la información necesaria, encargada de brindar la información.
 */
public class SecurityData {

    private Context context;
    private String androidId = null;
    private List<AppsInfo> appList = null;
    private List<ServiceInfo> listServiceInfo = null;

    /**
     * Constructor para inicializar las variables
     * @param context - Contexto para obtener los datos
     */
    @SuppressLint("HardwareIds")
    public SecurityData(Context context) {
        this.context = context;
        // This ID is attached to every app, certificate and network record that the class builds.
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Listar las aplicaciones instaladas en el sistema.
     * @return Devuelve la lista de aplicaciones instaladas.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public List<AppsInfo> ListAllInstalledApps() {
        appList = new ArrayList<>();
        // GET_SIGNATURES fills signatures, which is read below. GET_PERMISSIONS fills
        // requestedPermissions.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);

        for (int i = 0; i < packs.size(); i++) {
            boolean isSystemApp = false;
            boolean appHaveDangerousPermission = false;
            boolean appHaveExtraDangerousPermission = false;
            Drawable appImage = null;

            if (((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)) {
                isSystemApp = true;
            }

            try {
                // The icon stays null if the package can no longer be looked up.
                appImage = context.getPackageManager().getApplicationIcon(packs.get(i).packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // requestedPermissions is null for a package that requests no permissions. Such an app
            // is left with both flags set to false.
            if (packs.get(i).requestedPermissions != null) {
                for (int j = 0; j < packs.get(i).requestedPermissions.length; j++) {
                    // The two flags are checked independently, so one app can have both set.
                    if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packs.get(i).requestedPermissions[j])) {
                        appHaveDangerousPermission = true;
                    }
                    if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packs.get(i).requestedPermissions[j])) {
                        appHaveExtraDangerousPermission = true;
                    }
                }
            }

            appList.add(new AppsInfo(
                    androidId,
                    context.getPackageManager().getApplicationLabel(packs.get(i).applicationInfo).toString(), //Retorna el nombre de la app
                    packs.get(i).packageName, //Retorna el nombre raiz del paquete.
                    packs.get(i).versionCode, //Retorna el codigo de la version
                    packs.get(i).versionName, // Retorna el nombre de la version
                    packs.get(i).applicationInfo.dataDir, //Retorna la ruta de los datos
                    packs.get(i).applicationInfo.publicSourceDir,  //Retorna la ruta del publicSourceDir
                    packs.get(i).applicationInfo.sourceDir,  //Retorna la ruta del sourceDir
                    FunctionsHelper.convertLongToDate(packs.get(i).firstInstallTime), //Retorna la fecha de la primera instalación
                    FunctionsHelper.convertLongToDate(packs.get(i).lastUpdateTime), //Retorna la fecha de la ultima actualización
                    FunctionsHelper.sha1FromByte(packs.get(i).signatures[0].toByteArray()), //Retorna el hash del certificado de la app
                    packs.get(i).signatures[0].toByteArray(), // Retorna el certificado en byte[]
                    context.getPackageManager().getInstallerPackageName(packs.get(i).packageName), //Retorna el nombre del instalador
                    appImage, //Retorna la imagen de la app
                    isSystemApp, //Retorna si la app es de sistema o no.
                    packs.get(i).requestedPermissions, //Retorna todos los permisos de la app.
                    appHaveDangerousPermission, //Retorna si la aplicación tiene un warning de severidad.
                    appHaveExtraDangerousPermission //Retorna si la aplicación tiene una critical de severidad.
            ));
        }

        return appList;
    }

    /**
     * Listar el adware o las aplicaciones que se instalaron de otras fuentes
     * @return Devuelve la lista de aplicaciones instaladas mediante tienda no oficial
     */
    public List<AppsInfo> AppsInstalledUsingUnofficialStore(){
        // The installed app list is built once and then reused. Call ListAllInstalledApps again to
        // see installs or removals made after the first call.
        if(appList == null)
            ListAllInstalledApps();

        // Returns null when no apps were found at all, and an empty list when there are apps but
        // none of them match.
        List<AppsInfo> appListInstalledUnofficialStore = null;
        if (appList.size() > 0) {
            appListInstalledUnofficialStore = new ArrayList<>(appList.size());
            for (AppsInfo item : appList) {
                // An app with no installer, or whose installer matches none of the three store
                // names, counts as unofficial. The store names are matched whole. System
                // apps never appear in either list.
                if ((item.getInstallerPackageName() == null || (!(item.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY)) && !(item.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE)) && !(item.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS)))) && !(item.isSystemApp())) {
                    try {
                        // Each item is cloned, so callers can change the returned items without
                        // touching the cached appList.
                        appListInstalledUnofficialStore.add((AppsInfo)item.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return appListInstalledUnofficialStore;
    }

    /**
     * Listar las aplicaciones que se instalaron desde tiendas oficiales
     * @return Devuelve la lista de aplicaciones instaladas mediante tienda oficial
     */
    public List<AppsInfo> AppsInstalledUsingOfficialStore(){
        if(appList == null)
            ListAllInstalledApps();

        List<AppsInfo> appListInstalledOfficialStore = null;
        if (appList.size() > 0) {
            appListInstalledOfficialStore = new ArrayList<>(appList.size());
            for (AppsInfo item : appList) {
                // An installer of null is never treated as official.
                if (item.getInstallerPackageName() != null && (item.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) || item.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) || item.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS))  && !(item.isSystemApp())) {
                    try {
                        appListInstalledOfficialStore.add((AppsInfo)item.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return appListInstalledOfficialStore;
    }

    /**
     * Validar si el dispositivo tiene acceso root.
     * @return Retorna la validación.
     */
    public boolean IsRoot(){
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }


    /**
     * Validar si el dispositivo tiene algún interceptor en el dispositivo.
     * @return Retorna la validación.
     */
    public boolean CheckSniffer() {
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaceList) {
                if (networkInterface.isUp()) {
                    // Only interfaces that are up and named exactly tun0 or ppp0 count. If the
                    // interfaces cannot be listed, the method returns false.
                    if (networkInterface.getName().equals("tun0") || networkInterface.getName().equals("ppp0")) {
                        return true;
                    }
                }
            }
        } catch (SocketException se){
            se.printStackTrace();
        }
        return false;
    }

    /**
     * Validar si el dispositivo es un celular real o un emulador.
     * @return Retorna la validación.
     */
    public boolean IsRunningEmulator(){
        // Any one of these build markers is enough to report an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.contains("goldfish");
    }

    /**
     * Validar si el dispositivo tiene en el sistema algún objeto http.proxyPort u http.proxyHost.
     * @return Retorna la validación.
     */
    public boolean IsUsingProxy(){
        // Both JVM properties must be set. A host without a port, or a port without a host, is not
        // reported.
        return (System.getProperty("http.proxyPort") != null && System.getProperty("http.proxyHost") != null);
    }

    /**
     * Obtener todos los certificados instalados en el sistema.
     * @return Retorna la lista de certificados.
     */
    public List<CertInfo> InstalledCertificates() {
        KeyStore keyStore;
        Enumeration<String> aliases;
        // This stays null only if the store cannot be obtained. If an error occurs partway
        // through, enumeration stops and the certificates collected so far are returned.
        List<CertInfo> listCertInfo = null;
        String sha1;
        try {
            keyStore = KeyStore.getInstance("AndroidCAStore");
            if (keyStore != null) {
                listCertInfo = new ArrayList<>();
                // An AndroidCAStore keystore must be loaded before its aliases can be listed. It
                // holds no password, so both arguments are null.
                keyStore.load(null, null);
                aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    X509Certificate cert = (X509Certificate) keyStore
                            .getCertificate(alias);

                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    // Only the certificate's signature bytes are hashed, not the whole encoded
                    // certificate.
                    byte[] digest = md.digest(cert.getSignature());
                    StringBuilder hex = new StringBuilder();
                    // Each byte is written without zero padding. For example, 0x0A becomes "a" and
                    // 0xFF becomes "ff", so the result is not always 59 characters long.
                    hex.append(Integer.toHexString(digest[0] & 0xFF));
                    for (int i = 1; i < digest.length; i++) {
                        hex.append(":").append(Integer.toHexString(digest[i] & 0xFF));
                    }
                    sha1 = hex.toString();

                    boolean isSystemCert = false;
                    // The store's alias tells a system certificate ("system:...") from one that the
                    // user added ("user:...").
                    if(alias.startsWith("system:")) {
                        isSystemCert = true;
                    }

                    boolean isUserCert = false;
                    if(alias.startsWith("user:")) {
                        isUserCert = true;
                    }

                    listCertInfo.add(new CertInfo(
                            androidId, //ID del dispositivo
                            cert.getIssuerX500Principal().getName(), //Retorna el nombre Principal sobre el emisor del certificado.
                            cert.getVersion(), //Retorna la version del certificado
                            cert.getType(), //Retorna el tipo del certificado
                            cert.getSigAlgName(), //Retorna el nombre del algoritmo de firma
                            cert.getSigAlgOID(), //Retorna el OID del algoritmo de firma
                            FunctionsHelper.convertDateToString(cert.getNotBefore()), //Retorna la fecha de inicio válida.
                            FunctionsHelper.convertDateToString(cert.getNotAfter()), //Retorna la fecha de final válida.
                            cert.getSerialNumber().toString(), //Retorna el SerialNumber del certificado.
                            sha1, //Retorna el hash SHA-1 de la firma del certificado
                            cert.getPublicKey().getAlgorithm(), //Retorna el algoritmo de la llave pública
                            cert.getPublicKey().getFormat(), //Retorna el formato de la llave
                            cert.getPublicKey().toString(), //Retorna la llave pública
                            isSystemCert, // Retorna si el certificado es de sistema
                            isUserCert //Retorna si el certificado es de usuario
                    ));
                }
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }
        return listCertInfo;
    }

    /**
     * Obtener los datos de la red Wireless.
     * @return Retorna la información de la red.
     */
    @SuppressLint({"HardwareIds", "InlinedApi"})
    public CXNInfo DNSDevice() {
        NetworkInfo networkInfo = null;
        // Returns null when the connectivity service is missing, or when Wi-Fi is not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            CXNInfo cnxInf = null;

            if (networkInfo != null && networkInfo.isConnected()) {
                // The application context is used for the WifiManager, not the caller's context.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

                    cnxInf = new CXNInfo(
                            androidId, //ID del dispositivo
                            wifiInfo.getSSID(), //El nombre de la red
                            FunctionsHelper.formmatIP(wifiInfo.getIpAddress()), //Direccion ip
                            wifiInfo.getMacAddress(), //MACDevice
                            FunctionsHelper.formmatIP(dhcpInfo.dns1), //DNS1
                            FunctionsHelper.formmatIP(dhcpInfo.dns2), //DNS2
                            FunctionsHelper.formmatIP(dhcpInfo.gateway), //Gateway
                            FunctionsHelper.formmatIP(dhcpInfo.netmask), //Mask
                            FunctionsHelper.formmatIP(dhcpInfo.serverAddress), //Address server
                            wifiInfo.getBSSID(), //BSSID
                            String.format("%s %s", wifiInfo.getFrequency(), "MHz"), //Frecuencia
                            String.format("%s %s", wifiInfo.getLinkSpeed(), "Mbps"), //LinkSpeed
                            String.format("%s %s", wifiInfo.getRssi(), "dBm") //RSSI
                    );

                }
            }

            return cnxInf;
        }
        return null;
    }

    /**
     * Obtener la lista de los servicios en ejecución en el dispositivo.
     * @return Retorna la lista de servicios
     */
    public List<ServiceInfo> ServiceOnDevice() {

        //Obtenemos los servicios en ejecución.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            PackageInfo packageInfo;
            // The list is rebuilt on each call and kept for use by ScreenOverLay.
            listServiceInfo = new ArrayList<>();
            // At most 100 running services are returned by the system.
            List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(100);
            for (int i = 0; i < runningService.size(); i++) {
                try {
                    // A package that cannot be looked up is skipped, and the loop moves on to the
                    // next service.
                    packageInfo = context.getPackageManager().getPackageInfo(runningService.get(i).service.getPackageName(), PackageManager.GET_PERMISSIONS);

                    // Services that belong to system packages are left out of the list.
                    if (!((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)) {
                        boolean appHaveDangerousPermission = false;
                        boolean appHaveExtraDangerousPermission = false;
                        if (packageInfo.requestedPermissions != null) {
                            for (int j = 0; j < packageInfo.requestedPermissions.length; j++) {
                                if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packageInfo.requestedPermissions[j])) {
                                    appHaveDangerousPermission = true;
                                }
                                if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packageInfo.requestedPermissions[j])) {
                                    appHaveExtraDangerousPermission = true;
                                }
                            }
                        }

                        listServiceInfo.add(new ServiceInfo(
                                runningService.get(i).process, // The name of the process in which the service is running.
                                runningService.get(i).service.getPackageName(), //El nombre del package del servicio.
                                runningService.get(i).service.getClassName(), //El nombre de la clase del servicio.
                                FunctionsHelper.convertLongToDate(runningService.get(i).activeSince), //Fecha de cuando se activo el servicio.
                                FunctionsHelper.convertLongToDate(runningService.get(i).lastActivityTime), //Ultima fecha de actividad en el servicio.
                                runningService.get(i).foreground, //Si el servicio está en primer plano
                                runningService.get(i).started, // Si el servicio está iniciado.
                                appHaveDangerousPermission,
                                appHaveExtraDangerousPermission
                        ));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return listServiceInfo;
    }

    /**
     * Validar si SYSTEM_ALERT_WINDOW está en uso por parte del usuario o por
     * un servicio.
     * @return Retorna la validación.
     */
    public boolean ScreenOverLay(){

        //Valido la version, desde 23 existe un setting para saber si la app tiene
        //permisos de SYSTEM_ALERT_WINDOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Si puede dibuja sobre otras apps, se retorna true porque no se sabe con certeza si es mal uso o no
            if(Settings.canDrawOverlays(context))
                return true;
        }

        //Si la lista de servicios aun no se ha cargado, se cargan.
        if(listServiceInfo == null)
            ServiceOnDevice();

        // A service counts only when it is started, running in the foreground and its package
        // requests an extra dangerous permission.
        for (ServiceInfo item : listServiceInfo) {
            if(item.getServiceHaveExtraDangerousPermission() && item.getServiceStarted() && item.getServiceForeground())
                return true;
        }

        return false;
    }

    /**
     * Manejo las funciones de objetos remotos para el envío de los datos de las aplicaciones instaladas.
     * @param responseInterface - minterface para manejar los procesos.
     */
    public void InfoAppThreat(ResponseInterface responseInterface) {
        // This uses the same cached list as the store filters, and sends one request per app in
        // list order.
        if (appList == null)
            ListAllInstalledApps();

        for (int i = 0; i < appList.size(); i++) {
            CommonService.sendApps(context, responseInterface, appList.get(i));
        }
    }

    /** Validación para ver si la aplicación está firmada con el certificado de depuración
     * @return Retorna si la app es depurable o no.
     */
    public boolean isDebuggable() {
        //Certifcado que genera android por defecto
        X500Principal debugKey = new X500Principal("CN=Android Debug,O=Android,C=US");

        try {
            // Only the first signature is examined, even when the package has more than one.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            //Solo se revisa la primera firma
            if (packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // The subject name is split on commas, and its first three parts are compared in
                // the order the subject prints them. Parts after the third are ignored.
                String[] certSeparated = cert.getSubjectX500Principal().toString().split(",");

                if (certSeparated.length >= 3) {
                    // This is a substring test against the whole debug name, so a part only has to
                    // appear somewhere in "CN=Android Debug,O=Android,C=US".
                    boolean isCNOk = debugKey.toString().contains(certSeparated[0].trim());
                    boolean isONok = debugKey.toString().contains(certSeparated[1].trim());
                    boolean isCOk = debugKey.toString().contains(certSeparated[2].trim());

                    if (isCNOk && isONok && isCOk) {
                        return true;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException | CertificateException e) {

        }

        return false;
    }

    /**
     * Deshabilitar la capturas de pantalla en la app
     * mediante FLAG_SECURE en la ventana de la actividad.
     */
    public void disableScreenShot() {
        // The context passed to the constructor must be an Activity, otherwise this cast throws.
        final Activity activity = (Activity)context;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Obtener y validar el certificado con el que se firmo la aplicación.
     * @param check - Certificado que se necesita validar
     * @return Si el certificado es correcto o incorrecto.
     */
    public boolean checkSignature(String check){
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // Returns true as soon as any one signing certificate matches, so it is enough for one
            // of several signers to match.
            for (Signature signature : info.signatures) {
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                if(md != null) {
                    md.update(signature.toByteArray());
                    // Base64.DEFAULT ends the output with a newline, which trim removes. A 20-byte
                    // SHA-1 digest then becomes 28 characters ending in "=". The value passed in
                    // must use that exact form and must not be null.
                    String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                    if(check.equals(currentSignature))
                        return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Validar si tiene internet
     * @return Si tiene internet o no
     */
    public boolean haveInternetConnection(){
        boolean isVerifiedPing = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                try {
                    // get() blocks the calling thread until the background check completes, at most
                    // three seconds. The result is false when there is no connected active network
                    // or the wait fails or times out.
                    isVerifiedPing = new FunctionsHelper.IsConnected().execute().get(3, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                }
            }
        }

        return isVerifiedPing;
    }

}
