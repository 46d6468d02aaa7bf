/*
 * Fetches an update APK from one fixed HTTPS host and path, checks its size and SHA-256, and
 * passes it to the system installer. The web side calls canInstall and openInstallSettings for
 * permission, then download, which resolves with a cache file name, then install with that name.
 * Both steps run verifyApk, which compares package name, version code and signer with the running
 * app.
 */
package eu.quavolia.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

@CapacitorPlugin(name="AppUpdater")
public class AppUpdaterPlugin extends Plugin{
/**
 * MAX_BYTES is 200 MiB (209,715,200 bytes), the largest declared size download accepts.
 */
private static final long MAX_BYTES=200L*1024L*1024L;private static final String ALLOWED_HOST="updates.example";private static final String ALLOWED_PATH="/app/";
/**
 * Below API 26 there is no per-app install permission, so allowed is true.
 */
@PluginMethod public void canInstall(PluginCall c){boolean ok=Build.VERSION.SDK_INT<Build.VERSION_CODES.O||getContext().getPackageManager().canRequestPackageInstalls();JSObject o=new JSObject();o.put("allowed",ok);c.resolve(o);}
/**
 * Resolves at once without waiting for the user, so canInstall must be called again to learn the
 * outcome; below API 26 nothing opens.
 */
@PluginMethod public void openInstallSettings(PluginCall c){if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){Intent i=new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,Uri.parse("package:"+getContext().getPackageName()));i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);getContext().startActivity(i);}c.resolve();}
// Télécharge l'APK en arrière-plan en contrôlant la taille annoncée et l'empreinte SHA-256.
@PluginMethod public void download(PluginCall c){String url=c.getString("url","");String sha=c.getString("sha256","").toLowerCase(Locale.ROOT);long size=c.getData().optLong("size",0);if(!sha.matches("^[a-f0-9]{64}$")||size<=0||size>MAX_BYTES){c.reject("bad_manifest");return;}Uri u=Uri.parse(url);if(!"https".equals(u.getScheme())||!ALLOWED_HOST.equals(u.getHost())||u.getPath()==null||!u.getPath().startsWith(ALLOWED_PATH)||!u.getPath().endsWith(".apk")){c.reject("url_not_allowed");return;}
// Deleting every old file keeps one cached APK, named with 16 hash characters, the form install
// accepts. Redirects are not followed, so a 302 rejects as http_302. Progress fires once more than
// 256 KiB has arrived since the last event, and again when total reaches size: with full 64 KiB
// reads and size 600000, at 327680 and 600000.
new Thread(()->{File dir=new File(getContext().getCacheDir(),"updates");dir.mkdirs();File[] old=dir.listFiles();if(old!=null)for(File f:old)f.delete();File out=new File(dir,"update-"+sha.substring(0,16)+".apk");HttpURLConnection con=null;try{con=(HttpURLConnection)new URL(url).openConnection();con.setConnectTimeout(20000);con.setReadTimeout(30000);con.setInstanceFollowRedirects(false);con.setRequestProperty("User-Agent","DW-Workshop-Android/"+BuildConfig.VERSION_NAME);if(con.getResponseCode()!=200)throw new Exception("http_"+con.getResponseCode());MessageDigest md=MessageDigest.getInstance("SHA-256");long total=0,last=0;try(InputStream in=con.getInputStream();OutputStream os=new FileOutputStream(out)){byte[]b=new byte[65536];int n;while((n=in.read(b))>0){total+=n;if(total>size)throw new Exception("size");md.update(b,0,n);os.write(b,0,n);if(total-last>256*1024||total==size){last=total;JSObject p=new JSObject();p.put("received",total);p.put("total",size);notifyListeners("progress",p);}}}
// Any thrown message, such as http_404, size or sha256, becomes the rejection code and the file is
// deleted; on success only the file name goes back, for install.
if(total!=size)throw new Exception("size");String got=hex(md.digest());if(!got.equals(sha))throw new Exception("sha256");verifyApk(out);JSObject res=new JSObject();res.put("ok",true);res.put("file",out.getName());c.resolve(res);}catch(Exception e){out.delete();c.reject(e.getMessage()==null?"download_failed":e.getMessage());}finally{if(con!=null)con.disconnect();}}).start();}
/**
 * Rejects with package_mismatch when the archive can't be read or names another package, not_newer
 * unless its version code is strictly higher (10001 against installed 10001 fails), and
 * signature_mismatch when certificates differ.
 */
private void verifyApk(File f) throws Exception{PackageManager pm=getContext().getPackageManager();String self=getContext().getPackageName();int flags=Build.VERSION.SDK_INT>=Build.VERSION_CODES.P?PackageManager.GET_SIGNING_CERTIFICATES:PackageManager.GET_SIGNATURES;PackageInfo p=pm.getPackageArchiveInfo(f.getAbsolutePath(),flags);PackageInfo cur=pm.getPackageInfo(self,flags);if(p==null||!self.equals(p.packageName))throw new Exception("package_mismatch");long newCode=Build.VERSION.SDK_INT>=Build.VERSION_CODES.P?p.getLongVersionCode():p.versionCode;long curCode=Build.VERSION.SDK_INT>=Build.VERSION_CODES.P?cur.getLongVersionCode():cur.versionCode;if(newCode<=curCode)throw new Exception("not_newer");if(!sameSigners(signers(p),signers(cur)))throw new Exception("signature_mismatch");}
/**
 * On API 28 and later a multi-signer APK gives its current signers, a single signer its
 * certificate history; older releases use the legacy signatures.
 */
private static Signature[] signers(PackageInfo p){if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P&&p.signingInfo!=null)return p.signingInfo.hasMultipleSigners()?p.signingInfo.getApkContentsSigners():p.signingInfo.getSigningCertificateHistory();return p.signatures;}
// Compare l'empreinte SHA-256 du dernier certificat de chaque liste.
private static boolean sameSigners(Signature[] a,Signature[] b)throws Exception{if(a==null||b==null||a.length==0||b.length==0)return false;return Arrays.equals(MessageDigest.getInstance("SHA-256").digest(a[a.length-1].toByteArray()),MessageDigest.getInstance("SHA-256").digest(b[b.length-1].toByteArray()));}
/**
 * The pattern admits only names download creates, with no path separators, so the file stays
 * inside cache/updates.
 */
@PluginMethod public void install(PluginCall c){String name=c.getString("file","");if(!name.matches("^update-[a-f0-9]{16}\\.apk$")){c.reject("bad_file");return;}File f=new File(new File(getContext().getCacheDir(),"updates"),name);if(!f.isFile()){c.reject("missing_file");return;}
// The file is checked again because it has sat in cache since download. From Android 12 the
// session requires user confirmation; the APK is copied in as base.apk and synced.
try{verifyApk(f);Context ctx=getContext();PackageInstaller pi=ctx.getPackageManager().getPackageInstaller();PackageInstaller.SessionParams sp=new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);sp.setAppPackageName(ctx.getPackageName());sp.setSize(f.length());if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)sp.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED);int id=pi.createSession(sp);try(PackageInstaller.Session s=pi.openSession(id)){try(InputStream in=new FileInputStream(f);OutputStream os=s.openWrite("base.apk",0,f.length())){byte[]b=new byte[65536];int n;while((n=in.read(b))>0)os.write(b,0,n);s.fsync(os);}
// The session id as request code gives each session its own PendingIntent; the mutable flag lets
// the installer add status extras. Failure abandons the session and rethrows.
Intent ri=new Intent(ctx,InstallResultReceiver.class).setAction(InstallResultReceiver.ACTION);PendingIntent pe=PendingIntent.getBroadcast(ctx,id,ri,PendingIntent.FLAG_UPDATE_CURRENT|(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S?PendingIntent.FLAG_MUTABLE:0));s.commit(pe.getIntentSender());}catch(Exception e){pi.abandonSession(id);throw e;}
// Resolves once committed; the real outcome reaches InstallResultReceiver, not this call.
JSObject o=new JSObject();o.put("status","pending_user_action");c.resolve(o);}catch(Exception e){c.reject(e.getMessage()==null?"install_failed":e.getMessage());}}
/**
 * Two lowercase digits per byte turn a 32-byte digest into the 64 characters download compares.
 */
private static String hex(byte[]h){StringBuilder sb=new StringBuilder(h.length*2);for(byte b:h)sb.append(String.format(Locale.ROOT,"%02x",b));return sb.toString();}}
