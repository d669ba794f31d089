package sticker.packs;

import java.io.File;
import java.util.Comparator;

/**
 * Orders sticker files by the number after "<prefix>-", so "p-10.webp" sorts after "p-2.webp"
 * rather than before it as text would.
 */
public final class FileIndexComparator implements Comparator<File> {
    public final String prefix;

    public FileIndexComparator(String prefix) {
        this.prefix = prefix;
    }
    @Override
    public int compare(File a, File b){

        // Obtém os índices dos nomes dos ficheiros (formato "<prefixo>-i.webp")
        int aInt = Integer.parseInt(a.getName().replaceAll(prefix+"-", "").replace(".webp",""));
        // A name that does not reduce to an integer throws NumberFormatException out of the sort.
        int bInt = Integer.parseInt(b.getName().replaceAll(prefix+"-", "").replace(".webp",""));

        //Compara os valores dos indices dos ficheiros
        if(aInt < bInt) {
            return -1;
        }
        if(aInt > bInt) {
            return 1;
        }
        return 0;

    }
}
