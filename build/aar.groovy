// Runs in generate-sources (gmavenplus). Maven can't put an AAR on a classpath, and Android's
// resources need aapt: each AAR is unpacked, its classes.jar takes its place on every classpath,
// and aapt builds the app's resources with the libraries' into target/app.ap_ and their R classes.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def jar = new DefaultArtifactHandler('jar')
jar.addedToClasspath = true
jar.language = 'java'

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}")
    def res = new File(dir, 'res')
    if (!dir.exists()) {
        def zip = new java.util.zip.ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        // aapt v1 can't read two things that newer AAPT2 accepts: <id> as a tag, and core's lStar.
        if (res.exists()) res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def text = f.getText('UTF-8')
            def mended = text.replaceAll(/<id name=/, '<item type="id" name=')
                .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                .replaceAll(/\s+android:lStar="[^"]*"/, '')
            if (mended != text) f.write(mended, 'UTF-8')
        }
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jar
    if (res.exists() && res.list().length > 0) resDirs << res
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'app.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-F', apk.path, '-J', rDir.path, '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: $err")
project.addCompileSourceRoot(rDir.path)

// Robolectric reads the compiled manifest and resources from this file on the test classpath.
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\nandroid_custom_package=ai.torrelin.alchemy\n"
