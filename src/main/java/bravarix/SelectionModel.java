package bravarix;

import java.io.File;

public final class SelectionModel implements Selection {

    private File selectedFile;

    @Override
    public File getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }
}
