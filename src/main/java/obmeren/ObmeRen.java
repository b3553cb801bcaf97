package obmeren;

/**
 * Entry point only; main does nothing, so running this class has no effect.
 */
public class ObmeRen {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }
    
}
