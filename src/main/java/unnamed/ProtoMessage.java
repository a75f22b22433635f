/*
 * Protocol-buffer-style message class with one shared default instance, which is registered with
 * the base class when the class loads.
 */
package unnamed;

public final class ProtoMessage extends ProtoMessageBase
{
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField0;
    private int number;
    private ProtoList unknownFields;
    private String name;
    
    public ProtoMessage() {
        // Starts with the shared empty list and an empty name, so neither field is null.
        this.unknownFields = ProtoArrayList.EMPTY;
        this.name = "";
    }
    
    @Override
    public final Object dynamicMethod(final int n) {
        // The operation number is shifted down by one before the switch; for example n=4 takes
        // case 3 and returns a fresh instance, while n=6 returns the shared default and numbers
        // outside 1 to 6 return null.
        switch (n - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                return new MessageSchemaInfo(ProtoMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "", "" });
            }
            case 3: {
                return new ProtoMessage();
            }
            case 4: {
                return new MessageBuilder(ProtoMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return ProtoMessage.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
    
    static {
        // DEFAULT_INSTANCE is assigned inside the registration call, so it is set before any
        // dynamicMethod call can return it.
        ProtoMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE = new ProtoMessage());
    }
}
