package transport;

public interface TransportFactory {
    /**
     * Builds a Transport from a string, an encoding and a transformer.
     */
    Transport create(String str, Encoding encoding, Transformer transformer);
}
