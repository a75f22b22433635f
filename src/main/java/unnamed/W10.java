package unnamed;

public enum W10
{
    NONE, 
    BASIC, 
    HEADERS, 
    BODY;
}
