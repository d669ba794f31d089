package app.install;

public class InstallFailureListener implements f.l.b.c.a.g.b_2 {
    public final ModuleInstaller installer;

    public InstallFailureListener(ModuleInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void a(Exception exception) {
        // Any failure, whatever its exception, marks the install as failed.
        installer.installStatus = 2;
    }
}
